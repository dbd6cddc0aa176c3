package selviria.ad.util

import android.os.Handler
import android.os.Looper
import android.widget.TextView

/** Shows the seconds left of a playing video in a TextView, once a second from start() until zero or stop(). */
class VideoCountdown {
    private val handler = Handler(Looper.getMainLooper())
    private var view: TextView? = null
    private var left = 0
    private val tick = object : Runnable {
        override fun run() {
            view?.text = "${left}s"
            if (left-- > 0) handler.postDelayed(this, 1000)
        }
    }

    fun bindCountView(tv: TextView?) {
        view = tv
    }

    fun setDuration(ms: Int) {
        left = ms / 1000
    }

    fun start() {
        stop()
        handler.post(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }
}
