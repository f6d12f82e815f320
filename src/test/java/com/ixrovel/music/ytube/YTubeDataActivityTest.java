/*
 * Runs YTubeDataActivity and its fragments against a local YouTubeDataServer fed from a JSON file.
 * setUp writes three categories and seven US videos, starts the server and points the app at it
 * through the ytube.root.url system property, which tearDown clears after stopping the server. It
 * also sets the network country to us, adds one account and grants GET_ACCOUNTS. Most tests save
 * the account name first, then poll with waitUntil, idling the main looper, because list data
 * arrives asynchronously. Tests cover paging, category filtering, linking an account, opening the
 * player, and the offline and empty states.
 */
package com.ixrovel.music.ytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.music.videoplayer.R;
import com.ixrovel.stubs.ytube.YouTubeDataServer;
import com.ixrovel.themelibrary.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Trending videos against the local API server: paging, category filters, account link, player, and the error states. */
@RunWith(RobolectricTestRunner.class)
public class YTubeDataActivityTest {

    /**
     * Each test gets its own temporary folder for the JSON file, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private YouTubeDataServer server;
    private Application app;

    /**
     * Builds one video entry; every video has viewCount 15500 and likeCount 12, which a row shows
     * as 15K views and 12 likes.
     */
    private static String video(String id, String category) {
        return "{\"id\":\"" + id + "\",\"snippet\":{\"title\":\"Title " + id + "\",\"channelTitle\":\"Channel\",\"categoryId\":\""
                + category + "\"},\"statistics\":{\"viewCount\":\"15500\",\"likeCount\":\"12\"}}";
    }

    @Before
    public void setUp() throws Exception {
        StringBuilder us = new StringBuilder();
        // Seven videos alternate between categories: vid1, vid3, vid5 and vid7 are 10; vid2, vid4
        // and vid6 are 20.
        String[] categories = {"10", "20", "10", "20", "10", "20", "10"};
        for (int i = 0; i < categories.length; i++) {
            // A comma goes before every entry but the first, which keeps the JSON array valid.
            us.append(i == 0 ? "" : ",").append(video("vid" + (i + 1), categories[i]));
        }
        File data = folder.newFile("ytube.json");
        FileOutputStream out = new FileOutputStream(data);
        out.write(("{\"videoCategories\":["
                + "{\"id\":\"10\",\"snippet\":{\"title\":\"Music\",\"assignable\":true}},"
                + "{\"id\":\"20\",\"snippet\":{\"title\":\"Gaming\",\"assignable\":true}},"
                + "{\"id\":\"30\",\"snippet\":{\"title\":\"Shows\",\"assignable\":false}}],"
                + "\"videos\":{\"US\":[" + us + "]}}").getBytes("UTF-8"));
        out.close();
        // The root URL is read back from the running server rather than built from the port
        // argument.
        server = YouTubeDataServer.start(data, 0);
        System.setProperty("ytube.root.url", server.getRootUrl());

        app = RuntimeEnvironment.getApplication();
        // Country us selects the US chart in the data; anEmptyChartShowsTheEmptyState switches to
        // fr, which has no entry.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.org", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps one test's server URL from reaching the next test.
        System.clearProperty("ytube.root.url");
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Fifteen-second deadline; each round sleeps 20 ms and idles the main looper so posted
        // results land before the condition is checked again. Exceptions from the condition
        // propagate, which is why conditions check the fragment type with && before touching its
        // views.
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The fragment now in the container; null when none has been added, as in the offline test.
     */
    private static Fragment content(YTubeDataActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView videoList(YTubeDataActivity activity) {
        return (RecyclerView) content(activity).getView().findViewById(R.id.video_list);
    }

    /** Lays the list out as the screen would; a layout that shows its last row asks for the next page. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Exact specs of 1080 by 4000 px; the height is what lets later lookups up to position 6
        // find a laid-out holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers lay the list out first.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Lays the chip strip out at 1080 by 200 px, then returns the first chip whose tag_name view
     * is selected, or -1 if none is.
     */
    private static int highlightedChip(RecyclerView tags) {
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 1080, 200);
        for (int i = 0; i < tags.getAdapter().getItemCount(); i++) {
            if (tags.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tag_name).isSelected()) return i;
        }
        return -1;
    }

    private YTubeDataActivity startSignedIn() {
        // Saving the account name before the activity is built means the account link screen is
        // not shown.
        YoutubeAPIMethods.setUserAccountName(app, "user@example.org");
        return Robolectric.buildActivity(YTubeDataActivity.class).setup().get();
    }

    @Test
    public void trendingListPagesThroughAllVideosAndARowOpensThePlayer() throws Exception {
        final YTubeDataActivity activity = startSignedIn();
        // The first page holds 5 of the 7 videos.
        waitUntil(() -> content(activity) instanceof YTubeDataFragment && videoList(activity).getAdapter().getItemCount() == 5);
        // This layout shows the last of the 5 rows, which requests the second page with the
        // remaining 2.
        laidOut(videoList(activity));
        waitUntil(() -> videoList(activity).getAdapter().getItemCount() == 7);
        RecyclerView list = laidOut(videoList(activity));
        assertEquals("Title vid1", title(list, 0));
        assertEquals("Title vid7", title(list, 6));
        // 15500 views is shown as 15K, so the fraction is dropped.
        assertEquals("15K views • 12 likes", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.counts)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(YPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid2", play.getStringExtra("VIDEO_CODE"));
        // Builds the player from the captured intent, because Robolectric records a started
        // activity but does not create it.
        YPlayerActivity player = Robolectric.buildActivity(YPlayerActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View playerView = player.findViewById(R.id.player);
        // The player view's first child is expected to be a TextView naming vid2 as playing; the
        // view's toString is the failure message.
        assertTrue(playerView.toString(), String.valueOf(((TextView) ((android.view.ViewGroup) playerView).getChildAt(0)).getText()).contains("vid2 (playing)"));
    }

    @Test
    public void categoryTagAndCategoryListFilterTheVideos() throws Exception {
        final YTubeDataActivity activity = startSignedIn();
        final RecyclerView tags = (RecyclerView) activity.findViewById(R.id.hori_recent_video_recycler_view);
        waitUntil(() -> tags.getAdapter() != null && videoList(activity).getAdapter().getItemCount() == 5);
        assertEquals(3, tags.getAdapter().getItemCount()); // All category, Music, Gaming; Shows is not assignable
        // Chip 0, the All category, starts selected.
        assertEquals(0, highlightedChip(tags));
        // Chip 2 is Gaming, category 20, which matches vid2, vid4 and vid6: three rows with vid2
        // first.
        tags.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitUntil(() -> videoList(activity).getAdapter().getItemCount() == 3);
        assertEquals("Title vid2", title(laidOut(videoList(activity)), 0));

        content(activity).getView().findViewById(R.id.all_categories).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment categories = content(activity);
        assertTrue(categories instanceof VideoCategoryFragment);
        // The category fragment's root view is itself the RecyclerView.
        final RecyclerView categoryList = (RecyclerView) categories.getView();
        waitUntil(() -> categoryList.getAdapter() != null);
        categoryList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        categoryList.layout(0, 0, 1080, 1000);
        // Keeps the current strip adapter so the wait below can tell when a new one has been set.
        final RecyclerView.Adapter strip = tags.getAdapter();
        // Row 0 of the category list is Music; VIDEOCATEGORY is checked straight after the click,
        // so it is saved before any reload.
        categoryList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("10", PreferenceUtils.getString(activity, "VIDEOCATEGORY"));
        // Music matches vid1, vid3, vid5 and vid7, so four videos.
        waitUntil(() -> content(activity) instanceof YTubeDataFragment && content(activity).getView() != null
                && videoList(activity).getAdapter().getItemCount() == 4 && tags.getAdapter() != strip);
        assertEquals(1, highlightedChip(tags)); // Music, as listed

        // All is picked again before relaunching; the new activity is expected to show chip 0 and
        // the 5-video first page, so that choice outlives the activity.
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        final YTubeDataActivity again = startSignedIn();
        final RecyclerView tagsAgain = (RecyclerView) again.findViewById(R.id.hori_recent_video_recycler_view);
        waitUntil(() -> tagsAgain.getAdapter() != null && content(again).getView() != null && videoList(again).getAdapter().getItemCount() == 5);
        assertEquals(0, highlightedChip(tagsAgain));
    }

    @Test
    public void withoutAnAccountThePickedOneIsSavedAndTheListOpens() throws Exception {
        // Built without a saved account name, so the account link fragment shows first.
        final YTubeDataActivity activity = Robolectric.buildActivity(YTubeDataActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof GoogleAccountPermissionFragment);

        content(activity).getView().findViewById(R.id.link_account).performClick();
        // The link button starts the account chooser, which is checked by its action string.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        // Feeds back a chooser result as if a name had been picked; the activity saves it and goes
        // on to the video list.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.org"));
        assertEquals("user@example.org", YoutubeAPIMethods.getUserAccountName(activity));
        waitUntil(() -> content(activity) instanceof YTubeDataFragment && content(activity).getView() != null
                && videoList(activity).getAdapter().getItemCount() == 5);
    }

    @Test
    public void offlineShowsAToastAndNoList() {
        // A null active network is what marks the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        YTubeDataActivity activity = startSignedIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offline Device", ShadowToast.getTextOfLatestToast());
        // Offline, nothing is added to the container.
        assertNull(content(activity));
    }

    @Test
    public void anEmptyChartShowsTheEmptyState() throws Exception {
        // fr has no chart in the data, so the video request comes back empty.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("fr");
        final YTubeDataActivity activity = startSignedIn();
        waitUntil(() -> content(activity) != null && content(activity).getView() != null
                && content(activity).getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // Once the empty state shows, the progress view is gone and a toast reports that nothing
        // was found.
        assertEquals(View.GONE, content(activity).getView().findViewById(R.id.progress).getVisibility());
        assertEquals("No Data found.", ShadowToast.getTextOfLatestToast());
    }
}
