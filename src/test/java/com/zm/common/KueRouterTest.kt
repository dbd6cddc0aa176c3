package com.zm.common

import android.os.Looper
import android.view.ViewGroup
import com.mx.brivonix.mine.component.CustomerServiceActivity
import com.mx.brivonix.mine.component.WebViewPageFragment
import com.mx.brivonix.mine.component.service.TaskServiceImpl
import com.mx.dorvara.MainActivity
import com.mx.dorvara.R
import com.mx.dorvara.component.SplashFragment
import com.zm.common.router.KueRouter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KueRouterTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity created but not resumed: its splash page is on the stack without starting the splash flow. */
    private fun host() = Robolectric.buildActivity(MainActivity::class.java).create().start().get().also { idle() }

    @Test
    fun pushFillsAutowiredFieldsShowsLayoutAndBackPops() {
        val a = host()
        val splash = a.topFragment as SplashFragment
        // Pushing the same route creates a second instance; only the new one gets the parameter.
        a.router.push("/app/splash", mapOf("isHotstartBack" to true))
        idle()
        val top = a.topFragment as SplashFragment
        assertTrue(top.isHotstartBack)
        assertFalse(splash.isHotstartBack)
        // The previous page is hidden, not removed, and the new page's view becomes the second
        // child.
        assertTrue(splash.isHidden)
        assertSame(top.requireView(), a.findViewById<ViewGroup>(R.id.flContainer).getChildAt(1))

        a.router.back()
        idle()
        assertSame(splash, a.topFragment)
        assertFalse(splash.isHidden)
        assertFalse(top.isAdded)
        // Back on the last page finishes the activity.
        a.router.back()
        assertTrue(a.isFinishing)
    }

    @Test
    fun replaceAndTypedUriParameters() {
        val a = host()
        val splash = a.topFragment
        // The _str and _boolean suffixes type their values; title, with no suffix, is read as
        // plain text.
        KueRouter.pushUri("/module_task/page?url_str=https://pages.example/a&show_toolbar_boolean=true&title=T")
        idle()
        val page = a.topFragment as WebViewPageFragment
        assertEquals("https://pages.example/a", page.url)
        assertTrue(page.show_toolbar)
        assertEquals("T", page.title)

        // Replace removes the current page, so back returns to the splash page.
        a.router.replace("/module_task/page", mapOf("url" to "https://pages.example/b"))
        idle()
        assertFalse(page.isAdded)
        assertEquals("https://pages.example/b", (a.topFragment as WebViewPageFragment).url)
        a.router.back()
        idle()
        assertSame(splash, a.topFragment)
    }

    @Test
    fun activityRouteStartsActivityAndServiceRouteGivesProvider() {
        val a = host()
        // An activity route passes its parameters as extras. Push leaves the host running, while
        // replace finishes it.
        a.router.push("/module_mine/index/secrets_hw", mapOf("url" to "https://h5.example/p"))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(CustomerServiceActivity::class.java.name, started.component?.className)
        assertEquals("https://h5.example/p", started.getStringExtra("url"))
        assertFalse(a.isFinishing)
        a.router.replace("/module_mine/index/secrets_hw")
        assertTrue(a.isFinishing)

        val service = KueRouter.service("/task/service")
        assertTrue(service is TaskServiceImpl)
        // The same service instance is returned for a path each time.
        assertSame(service, KueRouter.service("/task/service"))
    }
}
