/*
 * Receives push messages and shows an ad-style notification for a message that carries data and
 * links to an app that is not installed or is disabled on the device. onMessageReceived filters
 * each message and passes its data map to showNotification on the main thread through the shared
 * data field. showNotification reads the title, the descriptions and the image URLs from that map,
 * and tapping the notification opens the link. A static counter gives each notification its own
 * id, and a new token leads to a subscription to the push topic.
 */
package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import app.settings.AppUtils;

import com.squareup.picasso.Picasso;

import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    /**
     * Holds the data of the message being shown. It is set just before each showNotification call
     * and read throughout that call.
     */
    public Map<String, String> data;

    /**
     * Static so ids keep rising across messages while the process lives. Each posted notification
     * takes the current value, then increments it.
     */
    public static int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Messages without a data payload are ignored. A missing app_url, or one shorter than 46
        // characters, throws inside the try, and the message is dropped without notice.
        if (!data.isEmpty()) {
            try {
                // the advertised app's package name starts at offset 46 of its link
                if (!isAppEnabled(data.get("app_url").substring(46), FirebaseService.this)) {
                    // The notification is shown only when the linked package is absent or
                    // disabled. It is posted to the main looper so showNotification runs on the
                    // main thread, where the field gets this message's data.
                    new Handler(Looper.getMainLooper())
                            .post(() -> { this.data = data; showNotification(); });
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // The topic subscription runs only after the installation id fetch succeeds. On
            // failure nothing is subscribed, and nothing here retries.
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    FirebaseMessaging.getInstance().subscribeToTopic(AppUtils.pushTopic);
                }
            });
        } catch (Exception ignored) {

        }

    }

    /**
     * Returns the enabled flag from the package's application info. A package that is not
     * installed gives false, so it is treated like a disabled one.
     */
    public final boolean isAppEnabled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public final void showNotification() {
        // Wraps the counter back to 0 once it passes 2^30 (1073741824), which keeps later
        // increments far from int overflow.
        if (notificationId > 1024 * 1024 * 1024) {
            notificationId = 0;
        }
        // A tap opens app_url with ACTION_VIEW. FLAG_IMMUTABLE is included because newer Android
        // versions require a mutability flag on a PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(
                this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("app_url")))
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews collapsedViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
        String long_desc = data.get("long_desc_");
        collapsedViews.setTextViewText(R.id.tv_title, data.get("title"));
        collapsedViews.setTextViewText(R.id.tv_short_desc, data.get("short_desc"));
        collapsedViews.setTextViewText(R.id.tv_long_desc, long_desc);
        // Hides the long description row when the key is absent or empty, so the layout shows no
        // blank line.
        collapsedViews.setViewVisibility(R.id.tv_long_desc, (long_desc != null && !long_desc.isEmpty()) ? View.VISIBLE : View.GONE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_ad_small);
        builder.setCustomContentView(collapsedViews);
        // One RemoteViews serves as both the collapsed and the expanded layout, so each image
        // loaded below fills both.
        builder.setCustomBigContentView(collapsedViews);
        builder.setAutoCancel(true);
        builder.setSound(uri);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(intent);

        // Notification channels exist only from Android 8.0 on. Creating the same channel id on
        // each call leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "id_product";
            NotificationChannel channel = new NotificationChannel(channelId, "Product", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notifications regarding our products");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        // Picasso loads each image asynchronously into the RemoteViews. When an image arrives, it
        // reposts a notification built from this builder under the same id, which updates the one
        // posted below.
        Picasso.get().load(data.get("icon"))
                .into(collapsedViews, R.id.iv_icon, notificationId, builder.build());

        Picasso.get().load(data.get("feature"))
                .into(collapsedViews, R.id.iv_feature, notificationId, builder.build());

        // Posts the notification before the images arrive. The post-increment gives the next
        // message a new id, while the image callbacks keep the id they captured here.
        notificationManager.notify(notificationId++, builder.build());
    }
}
