// Example of the GDT native plug-in (GdtNativeAdHandler): the host's part, as the ad SDK core does it, over
// the GDT stand-in, in a Robolectric activity. Run: mvn -B test -Dtest=GdtExample -Dsurefire.failIfNoSpecifiedTests=false
package gdt

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.zm.clean.x.sdk.client.AdError
import com.zm.clean.x.sdk.client.AdListeneable
import com.zm.clean.x.sdk.client.AdRequest
import com.zm.clean.x.sdk.client.NativeAdData
import com.zm.clean.x.sdk.client.NativeAdListener
import com.zm.clean.x.sdk.common.runtime.event.EventDispatcher
import com.zm.clean.x.sdk.core.ad.model.AdResponse
import com.zm.clean.x.sdk.core.ad.model.AdSourceConfig
import com.zm.clean.x.sdk.view.gdtnative.GdtNativeAdHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GdtExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        var adView: TextView? = null
        val host = AdListeneable { e ->
            val p = e.payload
            println("event '${e.type}': " + when (p) {
                is AdError -> "${p.errorCode} ${p.errorMessage}"
                is List<*> -> "${e.response.adCount} ads " + p.map { (it as NativeAdData).title }
                is NativeAdData -> p.title
                else -> p
            })
            if (e.type == "loaded") {
                val ad = (e.payload as List<*>).first() as NativeAdData
                val view = TextView(activity).apply { text = "${ad.title} · ${ad.desc}" }
                adView = view
                root.addView(ad.bindView(view, null, null, listOf(view), object : NativeAdListener {
                    override fun onADExposed() = println("client: exposed '${view.text}'")
                    override fun onADClicked() = println("client: clicked '${view.text}'")
                    override fun onAdError(error: AdError) = println("client: error ${error.errorCode}")
                }))
                println("bound: ${root.getChildAt(0).javaClass.simpleName} > ${view.parent.javaClass.simpleName} > TextView")
            }
        }
        EventDispatcher.register(host)
        val request = AdRequest.Builder(activity).setCodeId("gdt_feed").setAdRequestCount(3).build()
        GdtNativeAdHandler().apply { setAdRequest(request) }
            .handleAd(AdResponse(request, request), host, AdSourceConfig("1110000000", "gdt_slot", "200"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        adView?.performClick()
        EventDispatcher.unregister(host)
    }
}
