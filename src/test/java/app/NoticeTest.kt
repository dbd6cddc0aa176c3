package app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.mx.dorvara.MainActivity
import com.zm.common.router.KueRouter
import com.zm.module.walk.worker.SysNotifyWorkerManager
import configs.Constants
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.SysNotifyRepository
import server.ApiServer
import service.IMineService
import utils.await
import java.text.SimpleDateFormat
import java.util.Date

/** Notice alarms, notice display, click and reward claim, push wake. */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notices get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val now = System.currentTimeMillis()

    private fun at(minutes: Int) = SimpleDateFormat("HH:mm:ss").format(Date(now + minutes * 60_000L))

    /** Waits until alarms with all [codes] are set; answers request code to alarm. */
    private fun alarmsFor(vararg codes: Int) =
        await { alarms.associateBy { shadowOf(it.operation).requestCode }.takeIf { a -> codes.all { it in a } } }

    @Before
    fun setUp() {
        ApiServer.start()
    }

    @Test
    fun workerSetsStartAndEndAlarmsPerNotice() {
        ApiServer.addNotice(100, 9100, "8:00", at(2), null, null, null)
        ApiServer.addNotice(101, 9101, at(-2), at(2), null, null, null)
        ApiServer.addNotice(102, 9102, at(3), at(4), null, null, null)
        ApiServer.addNotice(103, 9103, at(2), at(-2), null, null, null)
        ApiServer.addNotice(104, 9104, at(-4), at(-2), null, null, null)
        val lists = ApiServer.count("/common/notify/list")
        val worker = SysNotifyWorkerManager(app)
        worker.startWorker()
        worker.startWorker()
        val byCode = alarmsFor(3000 + 9102)
        assertEquals(lists + 1, ApiServer.count("/common/notify/list"))
        assertTrue(Math.abs(byCode.getValue(2000 + 9101).triggerAtTime - System.currentTimeMillis()) < 5_000)
        assertEquals(now / 1000 + 2 * 60, byCode.getValue(3000 + 9101).triggerAtTime / 1000)
        assertEquals(now / 1000 + 3 * 60, byCode.getValue(2000 + 9102).triggerAtTime / 1000)
        assertFalse(listOf(9100, 9103, 9104).any { 2000 + it in byCode || 3000 + it in byCode })
    }

    @Test
    fun startAlarmShowsNoticeAndClickReportsRewardsOnceAndOpensMain() {
        ApiServer.addNotice(111, 9111, at(-2), at(2), null, null, null)
        ApiServer.addNotice(112, 9112, at(-2), at(2), "/task/index", 30, 2, withImage = true)
        SysNotifyWorkerManager(app).startWorker()
        val byCode = alarmsFor(2000 + 9111, 2000 + 9112)
        val receiver = SysNotifyReceiver()
        receiver.onReceive(app, shadowOf(byCode.getValue(2000 + 9111).operation).savedIntent)
        val plain = notices.getNotification(2005)
        assertEquals("趣味猜歌~~~", plain.extras.getString(Notification.EXTRA_TITLE))
        assertNull(plain.contentView)

        app.getSystemService(NotificationManager::class.java).cancelAll()
        receiver.onReceive(app, shadowOf(byCode.getValue(2000 + 9112).operation).savedIntent)
        val image = await { notices.getNotification(2005)?.takeIf { it.contentView != null } }
        val click = shadowOf(image.contentIntent).savedIntent
        val clicks = ApiServer.count("/common/notify/click")
        receiver.onReceive(app, click)
        assertEquals("/task/index?coin_int=30&adtype_int=2&notify_id_int=112&notify_show_id_int=9112", SysNotifyReceiver.routerPush)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        receiver.onReceive(app, click)
        assertEquals("/task/index", SysNotifyReceiver.routerPush)
        await { (ApiServer.count("/common/notify/click") == clicks + 2).takeIf { it } }

        (KueRouter.service("/mine/service") as IMineService).initUserTemp()
        val amounts = ArrayList<Int?>()
        SysNotifyRepository.receiveNotifyReward(112, 9112) { amounts += it }
        await { amounts.firstOrNull() }
        SysNotifyRepository.receiveNotifyReward(112, 9112, 0) { amounts += it }
        await { amounts.takeIf { it.size == 2 } }
        assertEquals(listOf(30, null), amounts)
    }

    @Test
    fun wakeSetsTypeOnlyWhenEmpty() {
        fun wake() {
            app.sendBroadcast(Intent("cn.jpush.android.intent.WakedReceiver").addCategory(app.packageName).putExtra("wakeType", 1))
            shadowOf(Looper.getMainLooper()).idle()
        }
        Constants.TYPE = ""
        wake()
        assertEquals("2", Constants.TYPE)
        Constants.TYPE = "1"
        wake()
        assertEquals("1", Constants.TYPE)
    }
}
