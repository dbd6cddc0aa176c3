package ad

import ad.repository.AdConfigManager
import ad.repository.AdInfo
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.mx.dorvara.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import selviria.ad.base.BaseAd
import selviria.ad.base.BaseAdView
import selviria.ad.data.AdConfig
import selviria.ad.feed.FeedAdLoader
import selviria.ad.feed.ImageCheckedFeedAdLoader
import selviria.ad.loader.NativeAdTracker
import selviria.ad.nativead.NativeAdLoader
import selviria.ad.views.SplashAdLoader
import server.ApiServer
import utils.await
import java.time.Duration

/** Ad positions over the SDK stand-ins, preloading, Kuaishou native rendering. */
@RunWith(RobolectricTestRunner::class)
class AdLayerTest {
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    private val events = ArrayList<String>()
    private val preloadKeys = listOf("baidu:baidu_notice_dialog", "zm:zm_game_dialog", "ks:9000000")

    @Before
    fun setUp() {
        ApiServer.start()
        ApiServer.blacklisted = false
        AdConfigManager.config()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        idle()
        preloadKeys.forEach { k -> while (NativeAdTracker.getPreloadedAd(k) != null) Unit }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun info(name: String) = AdViewFactory.requestAd(name)!!.let { data -> await { data.value } }
    private fun withText(text: String) =
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
    private fun load(name: String) = AdPoolFactory.loadAd(info(name), container)!!.apply {
        onReward { events += "reward" }
        onAdClose { events += "close" }
    }

    @Test
    fun splashShowsOnceLoaded() {
        assertTrue(load("in_kaiping") is SplashAdLoader)
        assertEquals(0, container.childCount)
        idle()
        assertEquals(1, container.childCount)
        assertEquals(1, withText("广告").size)
    }

    @Test
    fun videoRewardsBeforeCloseAndInterstitialOnlyCloses() {
        load("in_game_video")
        idle()
        withText("关闭").single().performClick()
        assertEquals(listOf("reward", "close"), events)
        assertTrue(withText("广告").isEmpty())
        events.clear()
        load("in_game_chaping")
        idle()
        withText("关闭").single().performClick()
        assertEquals(listOf("close"), events)
    }

    @Test
    fun feedRendersIntoContainer() {
        load("in_game_dialog")
        idle()
        assertEquals(1, container.childCount)
        assertEquals(1, withText("广告").size)
    }

    @Test
    fun sdkErrorReachesErrorListener() {
        val ad = AdPoolFactory.loadAd(AdInfo(true, AdConfig(kind = "interstitial", posid = "")), container) as BaseAd
        ad.errorListener = { events += "error ${ad.errorCode}" }
        idle()
        assertEquals(1, events.size)
        assertNotEquals("error null", events[0])
        assertTrue(withText("广告").isEmpty())
    }

    @Test
    fun configReadsScriptsExtendAndBlacklist() {
        assertTrue(AdConfigManager.hasValidScripts("in_game_chaping"))
        assertEquals("30", AdConfigManager.getExtendString("in_game_chaping", "rate"))
        assertFalse(info("no_such_position").success)
        assertTrue(info("in_game_video").success)
        ApiServer.blacklisted = true
        AdConfigManager.config()
        assertTrue(AdConfigManager.hasBlackConfig())
        assertFalse(info("in_game_video").success)
        ApiServer.blacklisted = false
        AdConfigManager.config()
    }

    @Test
    fun preloadFillsTrackerUpToCountsAndEachLoaderTakesItsOwn() {
        AdConfigManager.preLoadSSPConfig("in_notice_dialog")
        AdConfigManager.config() // fetched again during the start
        idle()
        assertEquals(listOf(2, 1, 1), preloadKeys.map(NativeAdTracker::count))
        load("in_notice_dialog")
        assertEquals(2, NativeAdTracker.count(preloadKeys[0]))
        load("in_game_dialog")
        assertEquals(1, container.childCount)
        assertEquals(0, NativeAdTracker.count(preloadKeys[1]))
        assertNotNull((load("in_task_native") as NativeAdLoader).nativeAd)
        assertEquals(0, NativeAdTracker.count(preloadKeys[2]))
    }

    @Test
    fun imageCheckRejectsBatchWithImagelessAd() {
        val config = AdConfig(posid = "7002", sspName = "baidu", kind = "interstitial", preload = "3")
        val checked = ImageCheckedFeedAdLoader().apply { loadAd(config) }
        idle()
        assertEquals(-404, checked.errorCode)
        assertTrue(ShadowLog.getLogsForTag("ImageCheckedFeedAdLoader").any { it.msg.contains("preload failed: -404") })
        assertNull(NativeAdTracker.getPreloadedAd(checked.cacheKey))
        FeedAdLoader().loadAd(config)
        idle()
        assertNotNull(NativeAdTracker.getPreloadedAd(checked.cacheKey))
    }

    private fun view(name: String) = activity.findViewById<TextView>(activity.resources.getIdentifier(name, "id", activity.packageName))

    @Test
    fun ksNativeRendersDefaultLayoutWithCountdownAndDownload() {
        val ad = load("in_task_native") as BaseAdView
        ad.adClickCallback = { events += "click" }
        idle()
        assertEquals("15s", view("ad_self_render_media_count").text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("14s", view("ad_self_render_media_count").text)
        val button = view("ad_self_render_button")
        assertEquals("立即下载", button.text)
        button.performClick()
        assertEquals(listOf("click"), events)
        assertEquals("立即安装", button.text)
        view("ad_self_no").performClick()
        assertEquals(0, container.childCount)
        assertEquals(listOf("click", "close"), events)
    }

    @Test
    fun ksNativeBindsCallersLayoutAndItsClickViews() {
        val tagged = TextView(activity).apply { id = View.generateViewId() }
        val plain = TextView(activity).apply { id = View.generateViewId() }
        container.addView(tagged)
        container.addView(plain)
        container.setTag(R.id.ad_self_render_click_views, listOf(tagged.id))
        val ad = load("in_task_native") as BaseAdView
        ad.adClickCallback = { events += "click" }
        ad.adShowCallback = { events += "show" }
        idle()
        plain.performClick()
        tagged.performClick()
        assertEquals(listOf("show", "click"), events)
        assertEquals(2, container.childCount)
    }
}
