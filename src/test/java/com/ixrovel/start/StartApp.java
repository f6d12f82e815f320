package com.ixrovel.start;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.devicehost.media.MediaStoreStandIn;
import com.ixrovel.music.ytube.YoutubeAPIMethods;
import com.ixrovel.stubs.ytube.YouTubeDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric as a device would. It starts the launcher
 * activity (or the intent given by start.component / start.action, start.data, start.type), lets each
 * screen run, follows the activities it starts and saves a PNG of each screen under target/screens/.
 * start.media names a folder of media files for the MediaStore stand-in; start.taps lists view ids
 * (by name) to tap, one per screen that starts nothing by itself, e.g. the intro's skipText.
 * start.ytube.data names a JSON data file for the local YouTube Data API stand-in (trending screen):
 * the runner serves it on this machine, adds a Google account (as already chosen) and the network
 * country "us".
 * Not part of the test run (the name matches no surefire pattern): mvn -o test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_SCREENS = 12;

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String media = System.getProperty("start.media", "");
        MediaStoreStandIn.install(app, media.isEmpty() ? null : new File(media).getAbsoluteFile());
        String ytubeData = System.getProperty("start.ytube.data", "");
        if (!ytubeData.isEmpty()) {
            YouTubeDataServer server = YouTubeDataServer.start(new File(ytubeData).getAbsoluteFile(), 0);
            System.setProperty("ytube.root.url", server.getRootUrl());
            shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.org", "com.google"));
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            YoutubeAPIMethods.setUserAccountName(app, "user@example.org");
            shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        }
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }

        List<String> taps = new ArrayList<>();
        String tapList = System.getProperty("start.taps", "");
        if (!tapList.isEmpty()) {
            taps.addAll(Arrays.asList(tapList.split(",")));
        }

        Intent intent = firstIntent(app);
        Activity activity = null;
        for (int screen = 0; screen < MAX_SCREENS; screen++) {
            if (intent != null) {
                Class<? extends Activity> target = resolve(app, intent);
                if (target == null) {
                    System.out.println("start: leaves the app: " + intent);
                    intent = shadowOf(app).getNextStartedActivity();
                    continue;
                } else {
                    System.out.println("start: " + target.getName() + " " + intent);
                    activity = Robolectric.buildActivity(target, intent).setup().get();
                }
            } else if (!taps.isEmpty() && activity != null) {
                String name = taps.remove(0).trim();
                int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                System.out.println("start: tap " + name + (view == null ? " (not on this screen)" : ""));
                if (view != null) {
                    view.performClick();
                }
            } else {
                break;
            }
            if (activity == null) {
                break;
            }
            settle(activity);
            save(activity);
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("start: screens saved in " + screens.getAbsolutePath());
    }

    private Intent firstIntent(Application app) {
        String component = System.getProperty("start.component", "");
        String action = System.getProperty("start.action", "");
        if (component.isEmpty() && action.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no launcher activity in the manifest");
            }
            return launcher.setClassName(app, found.get(0).activityInfo.name);
        }
        Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action);
        if (!component.isEmpty()) {
            intent.setClassName(app, component);
        }
        String data = System.getProperty("start.data", "");
        String type = System.getProperty("start.type", "");
        if (!data.isEmpty() && !type.isEmpty()) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        } else if (!type.isEmpty()) {
            intent.setType(type);
        }
        return intent;
    }

    /** The app's activity the intent leads to, or null when it leaves the app. */
    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Application app, Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(app, info.activityInfo.name);
            intent.setComponent(component);
        }
        if (!app.getPackageName().equals(component.getPackageName())) {
            return null;
        }
        return (Class<? extends Activity>) Class.forName(component.getClassName());
    }

    /** Runs the screen's posted work and animations for two seconds of its clock (and of real time, for loads). */
    private void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(activity.getWindow().getDecorView());
        }
    }

    private Bitmap draw(View decor) {
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void save(Activity activity) throws Exception {
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: saved " + file.getPath());
    }
}
