package selviria.ad.y9

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.zm.common.BaseApplication

class VibrateHelper private constructor() {
    private val vibrator get() = BaseApplication.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    fun vibrate(millis: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(millis)
        }
    }

    fun cancel() {
        vibrator?.cancel()
    }

    companion object {
        val instance by lazy { VibrateHelper() }
    }
}
