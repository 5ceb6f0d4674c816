/*
 * Feeds data maps to FirebaseService.onMessageReceived the way Firebase would, then inspects what
 * Robolectric's NotificationManager holds. It checks the custom layout's texts and images, the
 * channel and the click intent, and that a message for an installed, enabled app or an empty
 * message posts nothing. Picasso loads the images from local PNGs on its own threads, so one test
 * waits in real time as well as on the looper clock. A last test checks that AppUtils.logEvent
 * reaches the Firebase Analytics log.
 */
package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.settings.AppUtils;

/** Push messages that advertise another app, and analytics events. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private FirebaseService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static counter; resetting it keeps the first post under id 0, which is the id
        // getNotification(0) reads.
        FirebaseService.notificationId = 0;
        // Picasso takes its context from this provider, so the provider must exist before the
        // service loads any image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // create() runs the service's onCreate, as the system would before delivering a message.
        service = Robolectric.buildService(FirebaseService.class).create().get();
    }

    /**
     * The image links point at missing files, so the loads fail unless a test puts in links from
     * image(); the package name goes into app_url, which is what the service compares with
     * installed apps.
     */
    private static Map<String, String> message(String packageName) {
        Map<String, String> data = new HashMap<>();
        data.put("app_url", STORE_LINK + packageName);
        data.put("title", "Other App");
        data.put("short_desc", "Try it");
        data.put("long_desc_", "A longer description");
        data.put("icon", "file:///no/such/icon.png");
        data.put("feature", "file:///no/such/feature.png");
        return data;
    }

    /**
     * Returns the total of all notifications posted so far, not just this message's, so counts add
     * up across calls within one test.
     */
    private int postedFor(Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        return notifications().getAllNotifications().size();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The enabled flag lets a test install an app that is present but disabled.
     */
    private void install(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A PNG file that Picasso can load, as a file:// link. */
    private String image(String name) throws IOException {
        File file = folder.newFile(name + ".png");
        // An 8×8 solid bitmap is small but still a valid PNG, enough for a drawable to appear once
        // it loads.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private static boolean hasImage(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable() != null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void messagePostsTheCustomNotificationWithItsTextsAndImages() throws Exception {
        Map<String, String> data = message("com.example.other");
        data.put("icon", image("icon"));
        data.put("feature", image("feature"));
        // The first post comes before the images have arrived.
        assertEquals(1, postedFor(data));
        // Picasso loads the images off the main thread and, after its batch delay on the clock,
        // posts the notification again.
        Notification notification = null;
        View shown = null;
        // Runs up to 100 rounds of 50 ms, about 5 s at most: a real sleep gives Picasso's threads
        // time, and a looper advance runs its delayed posts, until the latest notification shows
        // both images.
        for (int wait = 0; wait < 100 && (shown == null || !hasImage(shown, R.id.iv_icon)
                || !hasImage(shown, R.id.iv_feature)); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            notification = notifications().getNotification(0);
            // RemoteViews.apply inflates the custom layout into real views, which is the only way
            // to read back its texts and images.
            shown = notification.contentView.apply(app, new FrameLayout(app));
        }
        assertTrue(hasImage(shown, R.id.iv_icon));
        assertTrue(hasImage(shown, R.id.iv_feature));
        assertEquals("Other App", text(shown, R.id.tv_title));
        assertEquals("Try it", text(shown, R.id.tv_short_desc));
        assertEquals("A longer description", text(shown, R.id.tv_long_desc));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tv_long_desc).getVisibility());
        assertEquals("id_product", notification.getChannelId());
        // Tapping the notification opens the message's app_url.
        assertEquals(Uri.parse(STORE_LINK + "com.example.other"),
                shadowOf(notification.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void messageForAnInstalledAppOrEmptyPostsNothing() {
        install("com.example.installed", true);
        assertEquals(0, postedFor(message("com.example.installed")));
        // A map with no keys at all also posts nothing.
        assertEquals(0, postedFor(new HashMap<>()));

        install("com.example.disabled", false);
        // A disabled app counts as not installed, so its message posts; the total of 1 also proves
        // that the two earlier calls posted nothing.
        assertEquals(1, postedFor(message("com.example.disabled")));
    }

    @Test
    public void logEventReachesAnalytics() {
        AppUtils.logEvent(app, "compass_opened");
        // Robolectric's ShadowLog captures Log calls, and the test looks for one under the
        // FirebaseAnalytics tag that begins with the event name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent: compass_opened")));
    }
}
