package selviria.ad

import android.accounts.Account
import android.content.ContentResolver
import android.content.Intent
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Looper
import android.os.Vibrator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.agile.frame.network.AppException
import com.agile.frame.network.Error
import com.google.gson.JsonParseException
import com.zm.common.Kue
import configs.getSp
import data.WxLoginEntity
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaPlayer
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.POST
import selviria.ad.eventbus.BooleanEventBus
import selviria.ad.eventbus.WxLoginEventBus
import selviria.ad.network.ApiClient
import selviria.ad.network.ExceptionHandler
import selviria.ad.sync.BinderAdapter
import selviria.ad.sync.getBatteryLevel
import selviria.ad.sync.requestExpeditedSync
import server.ApiServer
import utils.RingUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/** Ring and vibrate, network helpers, sync helpers, event buses. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun ringVibratesUnlessSilentAndHonoursSwitches() {
        // Robolectric's MediaPlayer shadow rejects a data source it has no MediaInfo for. This
        // gives every source 100 ms of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        val audio = app.getSystemService(AudioManager::class.java)
        RingUtils.startRing()
        assertTrue(vibrator.isVibrating)
        assertEquals(300L, vibrator.milliseconds)
        assertNotNull(RingUtils.mediaPlayer)

        // The steps share the ringer mode and the stored switches, and nothing resets them between
        // steps, so their order matters.
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        RingUtils.startOperate()
        assertFalse(vibrator.isVibrating)
        assertNotNull(RingUtils.mediaPlayer)

        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        // With both switches off, nothing is expected to vibrate or play, even in normal ringer
        // mode.
        Kue.kue.getSp().edit().putBoolean("vibrate_open", false).putBoolean("ring_open", false).commit()
        RingUtils.startShoesAddition()
        assertFalse(vibrator.isVibrating)
        assertNull(RingUtils.mediaPlayer)
    }

    @Test
    fun exceptionHandlerMapsEachKind() {
        val http = HttpException(Response.error<Any>(500, "".toResponseBody()))
        // A null exception is expected to map to UNKNOWN rather than throw.
        val cases = listOf(
            http to Error.NETWORK_ERROR, JsonParseException("x") to Error.PARSE_ERROR,
            JSONException("x") to Error.PARSE_ERROR, ConnectException() to Error.NETWORK_ERROR,
            SSLException("x") to Error.SSL_ERROR, ConnectTimeoutException() to Error.TIMEOUT_ERROR,
            SocketTimeoutException() to Error.TIMEOUT_ERROR, UnknownHostException() to Error.TIMEOUT_ERROR,
            IllegalStateException() to Error.UNKNOWN, null to Error.UNKNOWN
        )
        // The exception's text is the assertion message, so a failure names its case.
        for ((e, kind) in cases) assertEquals("$e", kind, ExceptionHandler.handleException(e).error)
        // An AppException is expected back as the same object, not wrapped again.
        val own = AppException(Error.SSL_ERROR, null)
        assertSame(own, ExceptionHandler.handleException(own))
    }

    interface Api {
        @POST("common/huawei/switchStatus")
        fun state(): Call<ResponseBody>
    }

    @Test
    fun apiClientCallsTheApiBase() {
        ApiServer.start()
        // The builder hooks return the builders unchanged, so only ApiClient's own setup applies.
        val client = object : ApiClient() {
            override fun setHttpClientBuilder(builder: OkHttpClient.Builder) = builder
            override fun setRetrofitBuilder(builder: Retrofit.Builder) = builder
        }
        // Retrofit gives a null body for a non-2xx answer, so the !! fails the test there.
        val body = client.getApi(Api::class.java, "https://api.example/").state().execute().body()!!.string()
        assertEquals(0, JSONObject(body).getInt("code"))
    }

    @Test
    fun syncHelpers() {
        // Before any battery broadcast has been sent, the level is expected to be -1.
        assertEquals(-1, getBatteryLevel(app))
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57))
        assertEquals(57, getBatteryLevel(app))

        val account = Account("a", "t")
        requestExpeditedSync(account, "auth")
        // Robolectric's content resolver shadow records each sync request per account and
        // authority, together with its extras.
        assertTrue(ShadowContentResolver.getStatus(account, "auth").syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED))

        val adapter = object : BinderAdapter() {}
        assertSame(adapter, adapter.binder)
        assertSame(adapter, adapter.binder.queryLocalInterface(adapter.interfaceDescriptor!!))
    }

    @Test
    fun eventsReachObservers() {
        val owner = object : LifecycleOwner {
            // The owner is RESUMED from the start, so the observers are active before anything is
            // posted.
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle() = registry
        }
        val got = ArrayList<Any>()
        BooleanEventBus.observe(owner, Observer { got += it })
        WxLoginEventBus.observe(owner, Observer { got += it })
        val login = WxLoginEntity(0, "", "o1", "u1", WxLoginEntity.WxUserEntity())
        BooleanEventBus.post(true)
        WxLoginEventBus.post(login)
        // Anything the buses post to the main looper runs only once the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, login), got)
    }
}
