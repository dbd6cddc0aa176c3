// The start: launches the app under Robolectric (its host here) as Android's launcher would, with the API
// server stand-in running, performs the taps named by -Dtaps (view id names, comma separated), lets the app run
// until what shows has settled after each, then prints the activity/route showing with its visible texts and saves a screenshot (-Dshot, default shot.png).
// Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dtaps=scbAgree]
package host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.mx.dorvara.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import server.ApiServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
class AppLauncher {
    private var activity: Activity? = null
    private var answered: Any? = null

    /** lets the app's threads and the main looper run for [ms] of real and looper time */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            answerPermissions()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: continue
            val cls = Class.forName(next.component?.className ?: continue)
            if (Activity::class.java.isAssignableFrom(cls)) {
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(cls as Class<Activity>, next).setup().visible().get()
            }
        }
    }

    /** the system's permission dialog: the user allows what the app asks for */
    private fun answerPermissions() {
        val act = activity ?: return
        val req = shadowOf(act).lastRequestedPermission?.takeIf { it !== answered } ?: return
        answered = req
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*req.requestedPermissions)
        println("permissions allowed: ${req.requestedPermissions.toList()}")
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size))
    }

    /** runs the app until what shows (activity, fragment, dialog) has not changed for 8 s of the app's time, at most 2 min */
    private fun settleDown() {
        val end = System.currentTimeMillis() + 120_000
        var seen: List<Any?>? = null
        var since = 0L
        while (System.currentTimeMillis() < end) {
            val now = listOf(activity, fragment(), dialog())
            if (now != seen) { seen = now; since = SystemClock.uptimeMillis() }
            else if (SystemClock.uptimeMillis() - since >= 8000) return
            settle(500)
        }
    }

    private fun fragment() = (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun roots(): List<View> = listOfNotNull(activity?.window?.decorView, dialog()?.window?.decorView)

    private fun find(name: String): View? {
        val app = RuntimeEnvironment.getApplication()
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().reversed().firstNotNullOfOrNull { it.findViewById<View>(id) }
    }

    private fun texts(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString().replace('\n', ' ')
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    @Test
    fun launch() {
        // Android names each app process after the package (/proc/PID/cmdline), where SDKs such as Bugly look
        val process = ProcessBuilder("bash", "-c", "exec -a com.mx.dorvara sleep 600").start()
        ShadowProcess.setPid(process.pid().toInt())
        ApiServer.start()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), StartActivity::class.java)
            .apply { sourceBounds = Rect(0, 0, 96, 96) }
        activity = Robolectric.buildActivity(StartActivity::class.java, launcher).setup().visible().get()
        settleDown()
        System.getProperty("taps", "").split(',').filter { it.isNotBlank() }.forEach { name ->
            val view = find(name.trim())
            println("tap $name: ${if (view == null) "no such view showing" else "clicked=" + view.performClick()}")
            settleDown()
        }
        report()
        process.destroy()
    }

    private fun report() {
        val act = activity!!
        val fragment = fragment()
        @Suppress("UNCHECKED_CAST")
        val routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes")
            .apply { isAccessible = true }.get(null) as Map<String, RouteMeta>
        val route = routes.values.firstOrNull { it.destination == fragment?.javaClass }?.path
        println("activity: ${act.javaClass.name}" + (fragment?.let { "  fragment: ${it.javaClass.name}  route: $route" } ?: ""))
        dialog()?.let { println("dialog: ${it.javaClass.name}") }
        val out = mutableListOf<String>()
        roots().forEach { texts(it, out) }
        println("texts: $out")
        val decor = roots().first()
        val bmp = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        roots().forEach { root ->
            val loc = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(loc[0].toFloat(), loc[1].toFloat()); root.draw(canvas); canvas.restore()
        }
        val file = File(System.getProperty("shot", "shot.png")).absoluteFile
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file (${bmp.width}x${bmp.height})")
    }
}
