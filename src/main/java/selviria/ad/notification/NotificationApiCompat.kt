package selviria.ad.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.mx.dorvara.R

/** A notification on its own channel; the image variant shows a picture once it is loaded. */
class NotificationApiCompat private constructor(
    private val manager: NotificationManager,
    private val builder: NotificationCompat.Builder,
    private val imageViews: RemoteViews?
) {
    /**
     * Posting again with the same id replaces the earlier notification.
     */
    fun show(id: Int) = manager.notify(id, builder.build())

    fun updateWithImage(id: Int, bitmap: Bitmap?) {
        // Does nothing unless useImageLayout was called. The same builder is reused, so title,
        // text and intent are kept.
        val views = imageViews ?: return
        views.setImageViewBitmap(R.id.ivNotifyImage, bitmap)
        // Both the collapsed and the expanded view show the image.
        builder.setCustomContentView(views).setCustomBigContentView(views)
        show(id)
    }

    class Builder(
        private val context: Context,
        private val manager: NotificationManager,
        channelId: String,
        channelName: String,
        smallIcon: Int
    ) {
        /**
         * The channel id is used only from Android O; older versions ignore it.
         */
        private val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(smallIcon)
        private var imageViews: RemoteViews? = null

        init {
            // Channels exist only from Android O. Creating an existing channel again does not
            // change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
        }

        fun setContentTitle(title: CharSequence) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence) = apply { builder.setContentText(text) }
        fun setContentIntent(intent: PendingIntent) = apply { builder.setContentIntent(intent) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        /**
         * Uses the default sound, vibration and lights.
         */
        fun setDefaults() = apply { builder.setDefaults(Notification.DEFAULT_ALL) }
        fun setTicker(ticker: CharSequence) = apply { builder.setTicker(ticker) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        /**
         * The timestamp is taken when this is called, not when the notification is shown.
         */
        fun setShowWhen() = apply { builder.setShowWhen(true).setWhen(System.currentTimeMillis()) }
        fun setOnlyAlertOnce(onlyOnce: Boolean) = apply { builder.setOnlyAlertOnce(onlyOnce) }
        /**
         * The image layout appears only after updateWithImage; show alone uses the standard
         * content.
         */
        fun useImageLayout() = apply { imageViews = RemoteViews(context.packageName, R.layout.notify_image) }
        fun build() = NotificationApiCompat(manager, builder, imageViews)
    }
}
