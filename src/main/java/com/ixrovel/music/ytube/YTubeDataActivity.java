/*
 * Hosts the online video browser. It picks what fills the container from Google Play services
 * availability, the stored Google account and network state, and shows a horizontal row of
 * category chips above it. getResultsFromApi is the gate: it offers to fix Play services, shows
 * the account-permission fragment, reports offline, or shows the data fragment and starts a
 * YoutubeCategoryLoader. Account choice goes through the GET_ACCOUNTS permission and the account
 * picker, whose result saves the account and reopens the data fragment. Loaded categories become
 * chips, and tapping a chip stores the category and tells the current data fragment to reload.
 */
package com.ixrovel.music.ytube;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.ixrovel.music.sort.AnalyticsHelper;
import com.ixrovel.music.tasks.VideoCategoryListener;
import com.ixrovel.music.tasks.YoutubeCategoryLoader;
import com.ixrovel.themelibrary.OnTagClickListener;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.TagItem;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.adapter.TagAdapter;
import com.ixrovel.themelibrary.ui.AppProgressDialog;
import com.ixrovel.music.videoplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class YTubeDataActivity extends AppCompatActivity implements VideoCategoryListener, GoogleAccountPermissionFragment.OnFragmentInteractionListener, VideoCategoryFragment.OnListFragmentInteractionListener, YTubeDataFragment.OnFragmentInteractionListener, OnTagClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * The account name on this credential decides a branch in getResultsFromApi, and the same
     * object is handed to YoutubeCategoryLoader.
     */
    private GoogleAccountCredential mCredential ;

    private Toolbar toolbar;


    /**
     * Holds the last list delivered by onLoadVideoCategory, which may be null.
     */
    private List<VideoCategory> mVideoCategoryList;
    private AppProgressDialog mProgressDialog;
    private RecyclerView mTabRecyclerView;

    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

private int selectedPostion = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate and setContentView, the point at which an activity theme
        // must be set for inflated views to use it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytube_data);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Online videos");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTabRecyclerView = (RecyclerView) findViewById(R.id.hori_recent_video_recycler_view);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        // The exponential back-off makes the credential retry token requests with growing delays.
        mCredential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(YTubeConstant.SCOPES))
                .setBackOff(new ExponentialBackOff());

        // If the stored name leaves the credential with no selected account, getResultsFromApi
        // routes to the permission fragment.
        mCredential.setSelectedAccountName(YoutubeAPIMethods.getUserAccountName(getApplicationContext()));

        getResultsFromApi();
        loadAds();

    }



    private void loadAds()
    {
        AdView mAdmobAds = (AdView) findViewById(R.id.adMobView);
        try {
            // Visibility follows the remote-config flag; any exception while requesting an ad
            // hides the banner instead of crashing onCreate.
            if(RemoteConfigHelper.areAdsEnabled(this)) {
                mAdmobAds.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdmobAds.loadAd(adRequest);
            }
            else
            {
                mAdmobAds.setVisibility(View.GONE);
            }

        }
        catch (Exception e){
            mAdmobAds.setVisibility(View.GONE);
        }

    }

    /**
     * The checks run in a fixed order and the first failing one ends the chain: Play services,
     * then a selected account, then connectivity. Only when all three pass is the data fragment
     * shown. This is re-entered after Play services are fixed and after authorization succeeds.
     */
    private void getResultsFromApi() {
        if (! isGooglePlayServicesAvailable()) {
            // acquireGooglePlayServices shows a dialog only for user-resolvable errors; otherwise
            // nothing further happens here.
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            openGooglePermissionFragment();
        } else if (! isDeviceOnline()) {
            // Going offline leaves whatever fragment is already in the container; no retry is
            // scheduled.
            Toast.makeText(getApplicationContext(),"Offline Device",Toast.LENGTH_SHORT).show();
        } else {
           openYTubeDataFragment();
        }
    }

private void openYTubeDataFragment()
{
    // commitAllowingStateLoss avoids the IllegalStateException that commit throws after state is
    // saved; this matters because this method is also reached from onActivityResult, and the
    // transaction may be lost in that case.
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.container, YTubeDataFragment.newInstance(null,null),"datafragment");
    ft.commitAllowingStateLoss();
    // Categories load asynchronously and come back through onLoadVideoCategory to build the chip
    // row; each call to this method starts a new loader.
    new YoutubeCategoryLoader(mCredential,this).execute();
}

    private void openGooglePermissionFragment()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, GoogleAccountPermissionFragment.newInstance(),"permission");
        ft.commitAllowingStateLoss();

    }

    /**
     * EasyPermissions calls this method again once REQUEST_PERMISSION_GET_ACCOUNTS is granted, so
     * the picker opens without another tap.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
         // The picker's result comes back to onActivityResult under REQUEST_ACCOUNT_PICKER.
         startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    new String[]{Manifest.permission.GET_ACCOUNTS});
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extra = null;
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // If Play services are still unavailable, this shows a dialog whose only button
                // finishes the activity.
                if (resultCode != RESULT_OK) {
                    showGooglePlayServiceDialog(YTubeDataActivity.this);

                } else {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK) {
                    // The account is taken only if the intent, its extras bundle and the
                    // KEY_ACCOUNT_NAME string are all non-null; otherwise nothing changes.
                    if(data != null){
                        extra = data.getExtras();
                        if(extra != null)
                        {
                            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                            if (accountName != null) {
                                // Saved first so the next onCreate can restore it, then set on the
                                // credential that the loader uses.
                                YoutubeAPIMethods.setUserAccountName(this,accountName);
                                mCredential.setSelectedAccountName(accountName);
                                // Opens the data fragment directly, skipping the Play services and
                                // network checks in getResultsFromApi.
                                openYTubeDataFragment();
                            }
                        }
                    }

                }
                break;
            case REQUEST_AUTHORIZATION:
                // A denied authorization is ignored; only success re-runs the gate and logs the
                // event.
                if (resultCode == Activity.RESULT_OK) {
                    getResultsFromApi();

                    AnalyticsHelper.logEvent(getApplicationContext(), "REQUEST_AUTH_OK", "TRENDING_AUTH");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions invoke the @AfterPermissionGranted method and
        // the granted and denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list)
    {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returns false both when there is no active network and when one exists but is not
        // connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    private boolean isGooglePlayServicesAvailable() {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability =
                com.google.android.gms.common.GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // Only SUCCESS counts, so a status such as an outdated Play services version also returns
        // false.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void acquireGooglePlayServices() {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability =
                com.google.android.gms.common.GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // For errors the user cannot resolve, no dialog is shown.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();

        // The dialog's resolution result returns to onActivityResult under
        // REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES
        );
        dialog.show();
    }

    private void dismissProgressWheel()
    {
        // isDestroyed exists only from API 17, so older versions check isFinishing instead; either
        // check avoids dismissing a dialog whose activity is going away. Nothing happens when the
        // dialog is null or not showing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
        if (!isDestroyed()) {
            if(mProgressDialog!=null){
                if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            }

        }
    } else {
        if (!isFinishing()) {
            if(mProgressDialog!=null){
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back, but the event is still passed to super, and super's
        // return value is returned.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The int argument is not used; this starts the account-selection flow.
     */
    @Override
    public void onFragmentInteraction(int uri) {
        chooseAccount();
    }

    @Override
    public void onFragmentInteraction() {
        openVideoCategoryFragment();
    }

    private void openVideoCategoryFragment()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, VideoCategoryFragment.newInstance(1),"categoryfragment");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onListFragmentInteraction(VideoCategory item)
    {

        // The chosen category id is stored under VIDEOCATEGORY before the data fragment is
        // recreated.
        com.ixrovel.themelibrary.PreferenceUtils.putString(getApplicationContext(),"VIDEOCATEGORY",item.getId());

        openYTubeDataFragment();
    }

    private void showGooglePlayServiceDialog(Activity activity)

    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder
                .title(R.string.common_google_play_services_enable_title)
                .theme(Theme.LIGHT)
                .content(R.string.google_service_req)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming is the only action the dialog offers, and it closes the
                        // activity.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onLoadVideoCategory(List<VideoCategory> videoCategories)
    {
        this.mVideoCategoryList = videoCategories;
        // A null or empty result leaves the chip row's visibility unchanged.
        if(mVideoCategoryList != null && mVideoCategoryList.size()>0)
        {
            mTabRecyclerView.setVisibility(View.VISIBLE);

            mTabRecyclerView.setHasFixedSize(true);
            List<TagItem> tabList = getTabList(videoCategories);
            TagAdapter tagAdapter = new TagAdapter(this,this, tabList, true);
            mTabRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mTabRecyclerView.setAdapter(tagAdapter);
            // The highlighted chip is the stored category, the one the data fragment lists.
            String storedCategory = YoutubeAPIMethods.getVideocategory(this);
            // Every tab is compared with the stored id, and the selection and scroll end at the
            // last matching position. For example, if the stored id equals the id of the third
            // assignable category, position 3 is chosen, because position 0 is the All category
            // tab.
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).value.equals(storedCategory)) {
                    tagAdapter.setSelectedPosition(i);
                    mTabRecyclerView.scrollToPosition(i);
                }
            }

        }

    }

    /**
     * Position 0 is a synthetic All category tab, followed by the assignable categories in their
     * original order; categories that are not assignable are dropped. For example, three
     * categories where only the second is not assignable give the tabs All, first and third.
     */
    private  List<TagItem> getTabList(List<VideoCategory> videoCategories)
    {
        List<TagItem> tabList = new ArrayList<>();

        Log.d("Data b4",videoCategories.toString());

        // first tab covers all categories
        TagItem allTab = new TagItem();
        allTab.value = "";
        allTab.name = "All category";

        tabList.add(allTab);

        for(int l=0; l < videoCategories.size(); l++)
        {
            if(videoCategories.get(l).getSnippet().getAssignable())
            {
                TagItem tagItem = new TagItem();
                tagItem.value = videoCategories.get(l).getId();
                tagItem.name = videoCategories.get(l).getSnippet().getTitle();
                tabList.add(tagItem);
            }

        }

        return tabList;
    }


    @Override
    public void onTagClick(TagItem tag) {

        // Acts only when the container currently holds a YTubeDataFragment; with any other
        // fragment showing, the tap does nothing. A tag with a null value shows the no-videos
        // toast instead.
        if(tag != null) {
            try {

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    if (fragment instanceof YTubeDataFragment) {
                        YTubeDataFragment dataFragment = (YTubeDataFragment) fragment;
                        if (tag.value != null) {
                            // Saved before the fragment reloads, under the same key that
                            // onListFragmentInteraction writes.
                            com.ixrovel.themelibrary.PreferenceUtils.putString(getApplicationContext(),"VIDEOCATEGORY",tag.value);
                            dataFragment.updateDataWithCategory(tag.value);
                            AnalyticsHelper.logEvent(getApplicationContext(), tag.name,"TRENDING_CATEGORY");
                        } else {
                            Toast.makeText(getApplicationContext(), "No Videos found in this category! ", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while storing, reloading or logging is reported and shown as the
                // same no-videos toast.
                Crashlytics.logException(new Throwable("TAG Model issue ", e));
               Toast.makeText(getApplicationContext(), "No Videos found in this category! ", Toast.LENGTH_LONG).show();
            }
        }else{
            // A null tag is only reported; the user sees no message.
            Crashlytics.logException(new Throwable("TAG Model is null"));
        }

    }
}
