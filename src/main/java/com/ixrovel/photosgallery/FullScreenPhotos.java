/*
 * Shows a list of gallery photos full screen in a ViewPager with one PhotoFragment per item, a
 * toolbar title such as "3/10", and bottom buttons for delete, info, share and crop. launch() puts
 * the list in PhotoDataHolder and starts the activity for result. onCreate reads the list back
 * from there, or from the saved state after the activity is recreated. Deleting may first ask for
 * confirmation in a dialog; removePhoto then drops the item from mediaList and resets the adapter.
 * Cropping sends the current file to UCrop and passes its output to ResultActivity. On back, the
 * activity reports RESULT_OK only if a photo was deleted.
 */
package com.ixrovel.photosgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.photosgallery.cropfeature.ResultActivity;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.model.GlideApp;
import com.ixrovel.photosgallery.ui.PhotoPropertiesDialog;
import com.ixrovel.photosgallery.utils.MediaFileUtils;
import com.ixrovel.photosgallery.utils.PhotoDataHolder;
import com.ixrovel.themelibrary.AnalyticsHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for viewing the photos in full screen
 * and sliding between them
 */

public class FullScreenPhotos extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reuses UCrop's own request code so onActivityResult can recognise the crop reply.
     */
    private static final int REQUEST_CROP = UCrop.REQUEST_CROP;


    /**
     * Index of the page on screen. onPageScrolled keeps it current, it is saved under "POS", and
     * showInfo reads it.
     */
    private int position=0;
    private PhotoPagerAdapter pagerAdapter;
    private ArrayList<MediaStoreData> mediaList;
    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Set once any photo is removed. onBackPressed turns it into RESULT_OK so the caller can tell
     * that something changed.
     */
    private boolean photoDeleted=false;
    private View bottomView;


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_photos);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        // The list arrives through PhotoDataHolder, set in launch(), not through the intent; a
        // recreated viewer takes the list and position it saved. It may be null, which is why the
        // title code checks for null.
        if (savedInstanceState != null) {
            mediaList = (ArrayList<MediaStoreData>) savedInstanceState.getSerializable("LIST");
            position = savedInstanceState.getInt("POS", 0);
        } else {
            mediaList = (ArrayList<MediaStoreData>) PhotoDataHolder.getData();
            position = getIntent().getIntExtra("POS", 0);
        }

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(),mediaList);
        viewPager = (ViewPager) findViewById(R.id.container);
        bottomView = findViewById(R.id.bottomview_holder);
        viewPager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the starting photo instead of animating through the
        // pages before it.
        viewPager.setCurrentItem(position, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe, onPageScrolled reports the leftmost visible page, so this field
                // can briefly differ from getCurrentItem().
                FullScreenPhotos.this.position = position;
            }

            @Override
            public void onPageSelected(int position) {

                if (toolbar != null && mediaList != null) {
                    // The title shows a 1-based index over the list size, so position 2 of 10
                    // photos reads "3/10".
                    toolbar.setTitle((position + 1) + "/" + mediaList.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if(mediaList!=null) {
            // Sets the first title directly, because the page listener is only added after
            // setCurrentItem has already run.
            getSupportActionBar().setTitle((viewPager.getCurrentItem() + 1) + "/" + mediaList.size());
        }

        findViewById(R.id.imageButtonDelete).setOnClickListener(this);
        findViewById(R.id.imageButtonInfo).setOnClickListener(this);
        findViewById(R.id.imageButtonshare).setOnClickListener(this);
        findViewById(R.id.imageButtonMore).setOnClickListener(this);
        findViewById(R.id.imageButtonCrop).setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list goes into the saved state so a recreated activity can rebuild the pager
        // without PhotoDataHolder.
        outState.putSerializable("LIST", mediaList);
        outState.putInt("POS", position);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Entry point for opening the viewer. The list passes through PhotoDataHolder rather than the
     * intent, and only the start index travels as the "POS" extra. The caller's onActivityResult
     * receives request code 201. c is the activity class to start.
     */
    public static void launch(Activity activity, Class c, List<MediaStoreData> data, int startingPosition) {

        Intent intent = new Intent(activity, c);
        intent.putExtra("POS", startingPosition);
        PhotoDataHolder.setData(data);
        activity.startActivityForResult(intent, 201);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.imageButtonDelete) {
            deleteCurrent();
        } else if (id == R.id.imageButtonInfo) {
            showInfo();
        } else if (id == R.id.imageButtonshare) {
            share();
        } else if (id == R.id.imageButtonMore) {


        } else if (id == R.id.imageButtonCrop) {
            crop();
            AnalyticsHelper.logScreen(FullScreenPhotos.this,"CROP_RESULT_SCREEN");

        }
    }

    private void crop() {
        try {
            // Returns early when the list is missing or the current index is past its end, which
            // can happen after deletions shrink the list.
            if(mediaList==null || viewPager == null || viewPager.getCurrentItem()>=mediaList.size()){
                return;
            }

            // MediaStoreData.path is used as a file-system path and wrapped in a file Uri for
            // UCrop.
            Uri uri = Uri.fromFile(new File(mediaList.get(viewPager.getCurrentItem()).path));
            startCrop(uri);
            AnalyticsHelper.logEvent(getApplicationContext(), "CROP_CLICK", "FULL_IMAGE_SCREEN");
        }catch (Exception ex){
            Crashlytics.logException(new Throwable("Cropping issue ",ex));
            Toast.makeText(getApplicationContext(),"Error in cropping this photo.",Toast.LENGTH_SHORT).show();
        }
    }

    private void startCrop(@NonNull Uri uri) {
        // The output name comes from the source's last path segment, so "IMG_1.jpg" gives
        // "IMG_1.jpg_crop.png" in the app cache directory. Cropping the same photo again reuses
        // that name.
        String destinationFileName = uri.getLastPathSegment()+"_crop.png";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // Keeps the crop frame at the aspect ratio of the source image.
        uCrop.useSourceImageAspectRatio();
        // UCrop opens its activity for result from this one, and the reply comes back in
        // onActivityResult under REQUEST_CROP.
        uCrop.start(this);

    }

    private void deleteCurrent() {

        // Applies the same bounds check as crop() and share() before reading the current item.
        if(mediaList!=null && viewPager != null && viewPager.getCurrentItem()<mediaList.size()){

            // While this preference is true, which is its default, deleting goes through the
            // confirmation dialog. Once the user ticks the dialog's checkbox it is stored as
            // false, and later deletes remove the photo at once.
            if (PreferenceUtils.getBooleanWithDefault(this,"D_P_DIALOG_NOT_SHOW", true)) {
                confirmDelete(this,mediaList.get(viewPager.getCurrentItem()),viewPager.getCurrentItem());
            }
            else {

                removePhoto(mediaList.get(viewPager.getCurrentItem()));
                this.photoDeleted=true;

            }
        }


    }

    private void showInfo() {

        try{

            // Uses the position field rather than getCurrentItem(). An index outside the list
            // throws, and the exception is only logged.
            PhotoPropertiesDialog.showProperties(this,mediaList.get(position));

        }catch (Exception ex){

            Crashlytics.logException(new Throwable("Error in FullScreen Photo",ex));
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_share) {
            share();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The adapter holds the same list object as mediaList. removePhoto edits that list and then
     * hands it back through setPhotos.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {


        private ArrayList<MediaStoreData> photos;

        public PhotoPagerAdapter(FragmentManager fm,ArrayList<MediaStoreData> photos) {
            super(fm);
            this.photos=photos;
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoFragment.newInstance(position,photos.get(position).path);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of an exception.
            return photos!=null?photos.size():0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and rebuild every page on
            // notifyDataSetChanged, so the pages after a deleted photo show their new items.
            return POSITION_NONE;
        }

        /**
         * Replaces the list and notifies the pager. Call it on the main thread after any change to
         * the list.
         */
        public void setPhotos(ArrayList<MediaStoreData> photos)
        {
            this.photos=photos;
            notifyDataSetChanged();
        }
    }

    /**
     * One pager page: loads the image at its path with Glide and toggles the host's toolbar and
     * bottom bar when tapped.
     */
    public static class PhotoFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        private int position;
        private Object imagePath;

        public PhotoFragment() {
        }

        /**
         * The values go into the arguments Bundle so the framework can recreate the fragment
         * through the empty constructor with the same values.
         */
        public static PhotoFragment newInstance(int sectionNumber,String imagePath) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString("ARG_IMAGE_PATH", imagePath);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            position = getArguments().getInt(ARG_SECTION_NUMBER,0);
            imagePath = getArguments().getString("ARG_IMAGE_PATH");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_full_screen_photos, container, false);
            ImageView photoView = (ImageView) rootView.findViewById(R.id.full_image);

            // Keeps the memory cache on, caches only the decoded resource on disk, and fades each
            // image in.
            GlideApp.with(this)
                    .load(imagePath)
                    .skipMemoryCache(false)
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(photoView);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Activity.isDestroyed() exists only from API 17, so older devices check
                    // isFinishing() instead.
                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                        if (getActivity() != null && !getActivity().isDestroyed() && getActivity() instanceof FullScreenPhotos) {
                            ((FullScreenPhotos) getActivity()).toggleChrome();
                        }
                    } else {
                        // The empty branch ignores taps while the host activity is gone or
                        // finishing.
                        if (getActivity() == null || getActivity().isFinishing()) {

                        } else {

                            ((FullScreenPhotos) getActivity()).toggleChrome();
                        }
                    }
                }
            });

            return rootView;
        }
    }

    public void share() {

        // Returns early when there is no valid current item to share.
        if(mediaList==null || viewPager == null || viewPager.getCurrentItem()>=mediaList.size()){
            return;
        }

        Intent sharePhotoIntent = new Intent(Intent.ACTION_SEND);
        sharePhotoIntent.setType("image/*");
        String photoPath = mediaList.get(viewPager.getCurrentItem()).path;
        File photo = new File(photoPath);
        // When ThemeUtils.isOreoOrLater() is true, the file is shared as a FileProvider content
        // Uri, and the receiving app is granted read access to it.
        if (ThemeUtils.isOreoOrLater()) {
            try{
                // getUriForFile throws when the file lies outside the provider's configured paths.
                // That case ends in the toast and the Crashlytics log below.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.ixrovel.music.videoplayer.provider", photo);
                sharePhotoIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharePhotoIntent, "Share Photo(s)"));
            }catch (Exception ex)
            {
                Toast.makeText(getApplicationContext(),"Error in sharing! Photo is protected.", Toast.LENGTH_LONG).show();
                Crashlytics.logException(new Throwable("Sharing issue",ex));
            }
        } else{
            // Otherwise a plain file Uri is built from the path.
            Uri uri = Uri.parse("file:///" + photoPath);
            sharePhotoIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharePhotoIntent, "Share Photo(s)"));

        }

    }

    /**
     * Shows or hides the toolbar and bottom bar together, based on the toolbar's current
     * visibility.
     */
    public void toggleChrome() {

        if (toolbar != null) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The "DELETED" extra is always true, so the result code is what tells the caller whether
        // anything was removed.
        intent.putExtra("DELETED", true);
        if (photoDeleted)
            setResult(Activity.RESULT_OK, intent);
        else
            setResult(Activity.RESULT_CANCELED, intent);
        // The transition is set after super.onBackPressed() finishes the activity, so it applies
        // to the closing animation.
        super.onBackPressed();

        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);
    }

    /**
     * The checkbox starts unticked, and each button stores the opposite of its state. So ticking
     * it, then pressing either button, makes deleteCurrent skip the dialog from then on.
     */
    private void confirmDelete(final Activity context, final MediaStoreData photo, final int index) {
        new MaterialDialog.Builder(context)
                .title("Delete Photo")
                .theme(Theme.LIGHT)
                .content("This Photo would be deleted permanently from the device.")
                .positiveText(R.string.delete)
                .checkBoxPromptRes(R.string.update_not_show, false, null)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // photo was captured when the dialog opened, so the item removed is the
                        // one shown at that moment, even if the page has changed since.
                        removePhoto(photo);
                        photoDeleted=true;
                        PreferenceUtils.putBoolean(context, "D_P_DIALOG_NOT_SHOW", !dialog.isPromptCheckBoxChecked());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PreferenceUtils.putBoolean(context, "D_P_DIALOG_NOT_SHOW", !dialog.isPromptCheckBoxChecked());
                    }
                })
                .show();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

    }

    /**
     * A nonzero rowId marks a media-store entry, which MediaFileUtils.deleteImage removes.
     * Otherwise the file at path is deleted directly. Both branches drop the item from mediaList
     * and refresh the pager.
     */
    public void removePhoto(MediaStoreData photo) {

        if(photo.rowId!=0)
        {
            mediaList.remove(photo);
            MediaFileUtils.deleteImage(getApplicationContext(),photo.rowId);
            pagerAdapter.setPhotos(mediaList);

        }else{

            MediaFileUtils.deleteFile(photo.path);
            mediaList.remove(photo);
            pagerAdapter.setPhotos(mediaList);

        }
        // Rebuilds the title from the current page and the new size, for example "3/9" after one
        // of ten photos is removed.
        getSupportActionBar().setTitle((viewPager.getCurrentItem() + 1) + "/" + mediaList.size());
        Toast.makeText(getApplicationContext(),"Deleted successfully",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A successful crop comes back as RESULT_OK with REQUEST_CROP. UCrop errors come back as
        // RESULT_ERROR, which is checked without looking at the request code.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROP) {
            handleCropResult(result);
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        // Null when UCrop put no output Uri in the result.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            ResultActivity.start(FullScreenPhotos.this, resultUri);
        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

}
