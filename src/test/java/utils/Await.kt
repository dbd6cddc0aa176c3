package utils

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until [get] answers non-null (for answers arriving from worker threads). */
fun <T> await(get: () -> T?): T {
    // 400 rounds with a 25 ms sleep each wait at least 10 s before failing.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(25)
    }
    fail("timed out")
    // fail always throws; this line only satisfies the return type.
    throw AssertionError()
}

/** A web view's request: the page itself when [mainFrame], else one of its images. */
fun request(mainFrame: Boolean) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(if (mainFrame) "https://h5.example/" else "https://h5.example/a.png")
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
