/*
 * Handles broadcasts in two roles: an intent carrying a serialized notification entity but no
 * routing target makes it post an ongoing notification, and the tap on that notification comes
 * back here with both extras, so it reports the click and opens the main activity. On the click
 * path the route may get reward query parameters, and is then stored in the companion's public
 * routerPush before the activity starts. The companion's shownNotifyIds list makes those
 * parameters appear only on the first click per entity id in this process. Entities with a
 * background image get an image-layout notification that only appears after a background download,
 * while others get a fixed text notification that opens just the main route. Both kinds use
 * notification id 2005, so a new one replaces the old.
 */
package app

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import com.google.gson.Gson
import com.zm.common.BaseApplication
import com.zm.libSettings.R
import configs.APP_MAIN
import data.SysNotifyEntity
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import selviria.ad.notification.NotificationApiCompat
import repository.SysNotifyRepository
import java.net.URL
import java.net.URLConnection

class SysNotifyReceiver : BroadcastReceiver() {

    /**
     * Both pending intents target this receiver with this same request code, so with
     * FLAG_UPDATE_CURRENT a new notification rewrites the extras of the earlier pending intent
     * instead of adding a second one.
     */
    private val requestCode = 400

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val application = BaseApplication.app

        // A missing notifyId becomes 0.
        val notifyId = if (intent.hasExtra("notifyId")) {
            intent.getIntExtra("notifyId", 0)
        } else 0

        // Show path: an entity without router_push; a null show_id is passed on as 0.
        if (!intent.hasExtra("router_push") && intent.hasExtra("entity")) {
            val sysNotifyJson = intent.getStringExtra("entity")
            val sysNotifyEntity = Gson().fromJson(sysNotifyJson, SysNotifyEntity::class.java)
            showNotification(notifyId, sysNotifyEntity.show_id ?: 0, sysNotifyJson)
        }

        // Click path for the image notification, whose pending intent carries both entity and the
        // entity's h5_url as router_push.
        if (intent.hasExtra("router_push") && intent.hasExtra("entity")) {
            var routerPush = intent.getStringExtra("router_push") ?: ""

            val sysNotifyJson = intent.getStringExtra("entity")
            val sysNotifyEntity = Gson().fromJson(sysNotifyJson, SysNotifyEntity::class.java)

            // The click is reported on every tap, even when no reward parameters are added.
            SysNotifyRepository.reportNotifyClick(sysNotifyEntity.id, sysNotifyEntity.show_id, sysNotifyEntity.ad_type)

            if (!shownNotifyIds.contains(sysNotifyEntity.id)) {
                // A null id is never added, so null-id clicks see no reward parameters.
                sysNotifyEntity.id?.let { shownNotifyIds.add(it) }
                // Reward parameters need a positive coin value.
                if (sysNotifyEntity.coin != null && sysNotifyEntity.coin > 0) {
                    if (routerPush.contains("url_str")) {
                        // Part after the first "?" decides whether the nested url already has a query
                        var str = ""
                        try {
                            str = routerPush.substring(routerPush.indexOf("?") + 1)
                        } catch (e: Exception) {

                        }
                        routerPush = if (str.isNotEmpty() && str.contains("?")) {
                            "$routerPush&coin_int=${sysNotifyEntity.coin}&adtype_int=${sysNotifyEntity.ad_type}&notify_id_int=${sysNotifyEntity.id}&notify_show_id_int=${sysNotifyEntity.show_id}"
                        } else {
                            "$routerPush?coin_int=${sysNotifyEntity.coin}&adtype_int=${sysNotifyEntity.ad_type}&notify_id_int=${sysNotifyEntity.id}&notify_show_id_int=${sysNotifyEntity.show_id}"
                        }
                    } else {
                        // Without a nested url, "&" is used only when the route already has a
                        // query, so "main" becomes "main?coin_int=5&adtype_int=...".
                        routerPush = if (routerPush.contains("?")) {
                            "$routerPush&coin_int=${sysNotifyEntity.coin}&adtype_int=${sysNotifyEntity.ad_type}&notify_id_int=${sysNotifyEntity.id}&notify_show_id_int=${sysNotifyEntity.show_id}"
                        } else {
                            "$routerPush?coin_int=${sysNotifyEntity.coin}&adtype_int=${sysNotifyEntity.ad_type}&notify_id_int=${sysNotifyEntity.id}&notify_show_id_int=${sysNotifyEntity.show_id}"
                        }
                    }
                }
            }

            // Set before the activity starts, so the stored route is already in place when the
            // launch happens.
            SysNotifyReceiver.routerPush = routerPush
            Intent(application, Class.forName("com.mx.dorvara.MainActivity")).apply {
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.let { intent -> application.startActivity(intent) }
        } else if (intent.hasExtra("router_push")) {
            Intent(application, Class.forName("com.mx.dorvara.MainActivity")).apply {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.let { intent ->
                application.startActivity(intent)
            }
        }
    }

    private fun showNotification(notifyId: Int, notifyShowId: Int, entity: String?) {
        // A null entity shows nothing.
        if (null == entity) return

        val sysNotifyEntity = Gson().fromJson(entity, SysNotifyEntity::class.java)
        val background_img = sysNotifyEntity.background_img
        val h5 = sysNotifyEntity.h5_url

        val application = BaseApplication.app
        val mNotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "kxyd_channel_red"

        if (background_img.isNullOrEmpty()) {
            val pendingIntent = try {
                PendingIntent.getBroadcast(application, requestCode, Intent(application, SysNotifyReceiver::class.java).apply {
                    putExtra("router_push", APP_MAIN)
                    putExtra("notifyId", notifyId)
                    putExtra("showId", notifyShowId)
                }, PendingIntent.FLAG_UPDATE_CURRENT)
            } catch (e: Exception) {
                // If building the pending intent throws, the notification still gets one, but it
                // wraps an empty intent.
                PendingIntent.getBroadcast(application, requestCode, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)
            }

            // The text notification is ongoing, not auto-cancelled, at minimum priority, and
            // alerts only once.
            val mBuilder = NotificationApiCompat.Builder(application, mNotificationManager, channelId, application.getString(R.string.app_name), R.mipmap.icon_launcher)
                .setContentTitle("\u8da3\u5473\u731c\u6b4c~~~")
                .setContentText("\u5927\u5bb6\u90fd\u5728\u7b49\u4f60\u73a9\u731c\u6b4c\uff0c\u70b9\u51fb\u53c2\u52a0\u5427~")
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setDefaults()
                .setTicker(application.getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setShowWhen()
                .setOnlyAlertOnce(true)
                .build()
            mBuilder.show(2005)
        } else {
            val pendingIntent = try {
                PendingIntent.getBroadcast(application, requestCode, Intent(application, SysNotifyReceiver::class.java).apply {
                    putExtra("entity", entity)
                    putExtra("router_push", h5)
                    putExtra("notifyId", notifyId)
                    putExtra("showId", notifyShowId)
                }, PendingIntent.FLAG_UPDATE_CURRENT)
            } catch (e: Exception) {
                PendingIntent.getBroadcast(application, requestCode, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val mBuilder = NotificationApiCompat.Builder(application, mNotificationManager, channelId, application.getString(R.string.app_name), R.mipmap.icon_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .useImageLayout()
                .setDefaults()
                .setTicker(application.getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setShowWhen()
                .setOnlyAlertOnce(true)
                .build()

            // Unlike the text branch, show is not called here. The notification reaches
            // updateWithImage only after a successful download, so a failed download shows
            // nothing.
            updateNotification(application, 2005, mBuilder, background_img)
        }
    }

    // Downloads the background image and shows the notification with it
    @OptIn(DelicateCoroutinesApi::class)
    @Synchronized
    private fun updateNotification(context: Context, notificationId: Int, notificationCompat: NotificationApiCompat?, url: String?) {
        notificationCompat?.let {
            // GlobalScope keeps the network and decoding work off the main thread. @Synchronized
            // covers only the launch, not the download.
            GlobalScope.launch {
                if (!url.isNullOrEmpty()) {
                    try {
                        val downloadUrl = URL(url)
                        val conn: URLConnection = downloadUrl.openConnection()
                        conn.connect()
                        val inputStream = conn.getInputStream()
                        // decodeStream returns null for data it cannot decode, and that null is
                        // passed on unchanged.
                        val image = BitmapFactory.decodeStream(inputStream)
                        inputStream.close()
                        it.updateWithImage(notificationId, image)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Lives only as long as the process, so reward parameters can be added again after a
         * restart; contains is a linear scan.
         */
        private val shownNotifyIds = ArrayList<Int>()
        /**
         * Holds the route of the most recent entity click.
         */
        var routerPush = ""
    }
}
