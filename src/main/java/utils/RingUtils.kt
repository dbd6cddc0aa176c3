/*
 * Plays short MP3 cues bundled in assets, with an optional 300 ms vibration, for app events,
 * through one MediaPlayer held in this object. Each sound method first tears down whatever player
 * is held: stopRing for most cues, stopBtnRing for the button cue. It then reads the
 * "vibrate_open" and "ring_open" flags from Kue.kue.getSp(), both defaulting to true. Finally it
 * builds, prepares and starts a fresh player routed to the ring stream. Since the player is one
 * shared field, starting any cue ends the previous one, and every public method catches all
 * Throwables so callers never see a failure.
 */
package utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.getSp
import com.zm.common.util.LogUtils
import selviria.ad.y9.VibrateHelper

object RingUtils {
    private const val TAG = "RingUtils"
    /**
     * Holds the player started most recently, or null once a stop method has released it; each
     * sound method overwrites it, so only one cue is tracked at a time.
     */
    var mediaPlayer: MediaPlayer? = null

    fun startRing() {
        try {
            // Releases the previous player before this one replaces it in mediaPlayer; without
            // this the old player would lose its only reference while still holding native
            // resources.
            stopRing()
            // A missing key reads as true, so vibration is on until the preference is explicitly
            // stored as false.
            if (Kue.kue.getSp().getBoolean("vibrate_open", true)) {
                val audioManager =
                    BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Only silent mode suppresses vibration; vibrate mode and normal mode both vibrate
                // for 300 ms.
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrateHelper.instance.vibrate(300)
                }
            }
            if (Kue.kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                // openFd throws for an asset stored compressed; that lands in the catch below and
                // no sound plays. The returned descriptor spans the package file, so startOffset
                // and length select the MP3 inside it.
                val file = BaseApplication.app.assets.openFd("GetGold.mp3")
                player.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                // Closing here is allowed because the player keeps its own reference to the
                // descriptor once setDataSource returns.
                file.close()
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.isLooping = false
                mediaPlayer = player
                // Returning true marks the error as handled, which stops MediaPlayer from going on
                // to call a completion listener.
                mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    LogUtils.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }
                // prepare runs synchronously on the calling thread; if it throws, the player stays
                // in mediaPlayer until the next stop call releases it.
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            }

        } catch (ex:Throwable){
            // Failures are only logged at debug level and never rethrown.
            LogUtils.tag(TAG).d(ex)
        }
    }


    /**
     * Same sequence as startRing, with ActivitiesClick.mp3 as the asset.
     */
    fun startActivitiesClick() {
        try {
            stopRing()
            if (Kue.kue.getSp().getBoolean("vibrate_open", true)) {
                val audioManager =
                    BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrateHelper.instance.vibrate(300)
                }
            }
            if (Kue.kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val file = BaseApplication.app.assets.openFd("ActivitiesClick.mp3")
                player.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                file.close()
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    LogUtils.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            }

        } catch (ex:Throwable){
            LogUtils.tag(TAG).d(ex)
        }
    }

    /**
     * 鞋子加成的声音
     */
    fun startShoesAddition() {
        // Same sequence as startRing, with ShoeAddition.mp3 as the asset.
        try {
            stopRing()
            if (Kue.kue.getSp().getBoolean("vibrate_open", true)) {
                val audioManager =
                    BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrateHelper.instance.vibrate(300)
                }
            }
            if (Kue.kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val file = BaseApplication.app.assets.openFd("ShoeAddition.mp3")
                player.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                file.close()
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    LogUtils.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            }

        } catch (ex: Throwable) {
            LogUtils.tag(TAG).d(ex)
        }
    }

    /**
     * 按钮点击声音
     */
    fun startBtnRing() {
        try {
            // stopBtnRing does not call VibrateHelper.cancel, so a button click leaves a vibration
            // started by another cue running.
            stopBtnRing()
            // No vibration branch here; only the ring flag gates this cue.
            if (Kue.kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val file = BaseApplication.app.assets.openFd("Psychonauts.mp3")
                player.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                file.close()
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    LogUtils.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            }

        } catch (ex:Throwable){
            LogUtils.tag(TAG).d(ex)
        }
    }

    /**
     * 操作对话框弹出时声音
     */
    fun startOperate() {
        // Same sequence as startRing, with OperateDialog.mp3 as the asset.
        try {
            stopRing()
            if (Kue.kue.getSp().getBoolean("vibrate_open", true)) {
                val audioManager =
                    BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    VibrateHelper.instance.vibrate(300)
                }
            }
            if (Kue.kue.getSp().getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val file = BaseApplication.app.assets.openFd("OperateDialog.mp3")
                player.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                file.close()
                // Sets attributes built from the legacy ring stream type instead of calling
                // setAudioStreamType, so playback still follows the ring volume.
                player.setAudioAttributes(
                    AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING)
                        .build()
                )
                player.isLooping = false
                mediaPlayer = player
                mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                    LogUtils.tag("MediaError").d("what = $what mp = $mp extra = $extra")
                    true
                }
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            }

        } catch (ex:Throwable){
            LogUtils.tag(TAG).d(ex)
        }
    }


    /**
     * Ignores both preference flags; only silent ringer mode suppresses it. Example:
     * startVibrate(50) vibrates 50 ms, while startVibrate(null) falls back to 300 ms.
     */
    fun startVibrate(time: Long? = 300) {
        try {
            // Cancels first, as stopRing does, before a new duration is requested.
            VibrateHelper.instance.cancel()
            val audioManager =
                BaseApplication.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                if (time != null) VibrateHelper.instance.vibrate(time) else VibrateHelper.instance.vibrate(
                    300
                )
            }
        } catch (ex:Throwable){
            LogUtils.tag(TAG).d(ex)
        }

    }


    fun stopBtnRing() {
        try {
            // A playing player goes through stop, reset and release and is cleared, so the calls
            // after the comment below skip it.
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                mediaPlayer = null
            }
            // These calls run for a player that was not playing (one released above is already
            // cleared). Exceptions from them are caught below and never reach the caller.
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (ex:Throwable){} // 吃掉错误
    }





    fun stopRing() {
        try {
            // Unlike stopBtnRing, this cancels vibration even when no player is held.
            VibrateHelper.instance.cancel()
            // The outer check skips all player calls when nothing is held; the inner repeat of the
            // null test is redundant but harmless.
            if (mediaPlayer != null) {
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                // Reached only for a held player that is not playing, such as one that finished
                // its single pass because isLooping is false.
                mediaPlayer?.stop()
                mediaPlayer?.reset()
                mediaPlayer?.release()

                mediaPlayer = null
            }
        } catch (ex:Throwable){} // 吃掉错误
    }

}
