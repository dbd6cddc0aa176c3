package com.zm.clean.x.sdk.view.gdtnative

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.zm.clean.x.sdk.client.AdError
import com.zm.clean.x.sdk.client.AdListeneable
import com.zm.clean.x.sdk.client.AdRequest
import com.zm.clean.x.sdk.client.NativeAdData
import com.zm.clean.x.sdk.client.NativeAdListener
import com.zm.clean.x.sdk.common.runtime.event.EventDispatcher
import com.zm.clean.x.sdk.core.ad.model.AdResponse
import com.zm.clean.x.sdk.core.ad.model.AdSourceConfig
import com.zm.clean.x.sdk.view.strategy.AdViewLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GdtNativeAdHandlerTest {
    /** Each event as (type, ad titles or error code) at the moment it is dispatched. */
    private val events = mutableListOf<Pair<String, Any?>>()
    private val ads = mutableListOf<NativeAdData>()
    /** The lists as dispatched, to see them later. */
    private val lists = mutableListOf<List<*>>()
    /**
     * Titles are copied when an event arrives. The list objects are kept as well, for the later
     * size check.
     */
    private val listener = AdListeneable { e ->
        when (val p = e.payload) {
            is List<*> -> p.map { it as NativeAdData }.let { lists += p; ads += it; events += e.type to it.map { a -> a.title } }
            is AdError -> events += e.type to p.errorCode
        }
    }
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Registered per test and removed in tearDown, so no event from another test lands here.
        EventDispatcher.register(listener)
    }

    @After
    fun tearDown() = EventDispatcher.unregister(listener)

    /** GDT's stand-in answers ad n with eCPM n*100; even places (1st, 3rd) are videos cached in 1.5 s. */
    private fun load(count: Int, floor: String, timeoutMs: Int = 0, preload: Boolean = false) {
        val b = AdRequest.Builder(activity).setCodeId("code").setAdRequestCount(count).setTimeoutMs(timeoutMs)
        // Preload mode only differs by this one parameter.
        if (preload) b.setParameter("com.sdk.key.ESP", 128)
        val request = b.build()
        GdtNativeAdHandler().apply { setAdRequest(request) }
            .handleAd(AdResponse(request, request), listener, AdSourceConfig("app", "s", floor))
        // Runs the posted work without moving the clock.
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun dispatchesTheAdsPassingTheEcpmFloor() {
        // Three ads give eCPMs 100, 200 and 300. With floor 200, s-2 and s-3 pass, so an ad equal
        // to the floor is kept.
        load(3, "200")
        assertEquals(listOf("loaded" to listOf("广告 s-2", "广告 s-3")), events)
    }

    @Test
    fun allAdsBelowTheFloorGiveError60006() {
        // Both eCPMs (100 and 200) are below 1000.
        load(2, "1000")
        assertEquals(listOf("error" to 60006), events)
    }

    @Test
    fun preloadDispatchesOnceWhenAllAreCached() {
        // At 1.6 s both ads are ready. They are dispatched once, highest eCPM first: s-2 at 200,
        // then s-1 at 100.
        load(2, "", 2000, true)
        idle(1600)
        assertEquals(listOf("loaded" to listOf("广告 s-2", "广告 s-1")), events)
        idle(1000)
        assertEquals(1, events.size)
    }

    @Test
    fun preloadTimeoutDispatchesWhatIsReady() {
        // The timeout of 1 s comes before the video ad is cached at 1.5 s, so only s-2 is sent.
        load(2, "", 1000, true)
        idle(1000)
        assertEquals(listOf("loaded" to listOf("广告 s-2")), events)
        idle(1000)
        assertEquals(1, events.size)
        assertEquals(1, lists.single().size) // the late ad does not change the dispatched list
    }

    @Test
    fun preloadTimeoutWithNothingReadyGives60005Once() {
        // The single ad is a video still uncaching at 1 s; its cache arriving at 1.5 s must not
        // cause a second event.
        load(1, "", 1000, true)
        idle(3000)
        assertEquals(listOf("error" to 60005), events)
    }

    @Test
    fun bindViewWrapsTheClientViewAndReportsExposureAndClick() {
        // Without preload, the ads are dispatched at once, so ads is filled here.
        load(2, "")
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        val heard = mutableListOf<String>()
        val client = object : NativeAdListener {
            override fun onADClicked() { heard += "click" }
            override fun onADExposed() { heard += "exposed" }
            override fun onAdError(error: AdError) { heard += "error" }
        }
        val view = TextView(activity).also { root.addView(it) }
        root.addView(TextView(activity))
        // The AdViewLayout takes the client view's place at index 0, with a NativeAdContainer
        // holding the view.
        val bound = ads[0].bindView(view, null, null, listOf(view), client) as AdViewLayout
        val container = bound.getChildAt(0) as NativeAdContainer
        assertSame(root, bound.parent)
        assertEquals(0, root.indexOfChild(bound))
        assertSame(view, container.getChildAt(0))
        assertEquals(ads[0].adExtras.get("ext_KEY"), bound.getTag(com.analytics.R.id.tag_jh_native_adview))
        // Lets exposure be reported before the click, so the order is exposed, then click.
        idle(100)
        view.performClick()
        assertEquals(listOf("exposed", "click"), heard)

        // a client view already in a NativeAdContainer keeps it
        val own = NativeAdContainer(activity).also { root.addView(it) }
        val view2 = TextView(activity).also { own.addView(it) }
        val bound2 = ads[1].bindView(view2, null, null, listOf(view2), client) as AdViewLayout
        // The existing container is reused, not wrapped in another one.
        assertSame(own, bound2.getChildAt(0))
        assertSame(root, bound2.parent)
        // Recycling a strategy built from nulls leaves its ad tag invalid.
        assertFalse(GdtNativeAdStrategy(null, null, null, null, null).apply { recycle() }.isAdTagValid)
    }
}
