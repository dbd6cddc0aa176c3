/*
 * Answers a web-page bridge request to turn on calendar reminders. handler checks both calendar
 * permissions, asks only for the missing ones through RxPermissions, and answers the page with "0"
 * on any denial or error. Once both are held, addCalendarNotifyIfAllowed checks them again in
 * several ways. Only if every check passes does it show messages, add the reminders for indexes 0
 * to 6 on the main thread and answer "1". A tracking event is recorded when the request arrives,
 * on a denial that can still be asked again, and on success.
 */
package com.mx.brivonix.mine.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.util.ToastUtils
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.zm.common.util.LogUtils
import selviria.ad.permission.PermissionChecker
import selviria.ad.util.MessageToaster
import selviria.ad.tracking.EventTracker

object CalendarPermissionHandler : ZmX5WebView.WVJBHandler<Any, Any> {

    override fun handler(t: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any?>?) {
        // With no router context the method returns at once, and the callback never gets a result.
        val context = KueRouter.context ?: return
        val rxPermissions = RxPermissions(context)
        EventTracker.track("user_action",
            listOf("null", "zz_task_reminderpop_show", "null",
                "null"))
        val permissions = arrayOf<String>(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
        )
        // Only permissions not yet granted are requested; e.g. with READ granted and WRITE not,
        // list is [WRITE_CALENDAR].
        val list = permissions.filter { !rxPermissions.isGranted(it) }
        if (list.isEmpty()) {
            LogUtils.tag("Permissions").d("requestPermission onSuccess")
            LogUtils.tag("insertCalendar").d("requestPermission onSuccess")
            addCalendarNotifyIfAllowed(rxPermissions, callback)
        } else {
            // The buffer gathers the per-permission results so the loop below sees them together
            // as one list.
            rxPermissions.requestEach(*list.toTypedArray())
                .buffer(permissions.size)
                .subscribeBy(onError = {
                    //error
                    LogUtils.tag("Permissions").e("requestPermission onError")
                    callback?.onResult("0")
                }) { results ->
                    for (permission in results) {
                        // The first denied permission ends processing, and the page gets "0".
                        if (!permission.granted) {
                            // A rationale flag after a denial means the user may be asked again,
                            // and only this path records the cancel event; without it the denial
                            // is permanent ("never ask again"). Both paths answer "0".
                            if (permission.shouldShowRequestPermissionRationale) {
                                for (name in listOf(permission.name)) {
                                    LogUtils.tag("insertCalendar").e("requestPermission onFailure$name")
                                    EventTracker.track("user_action",
                                        listOf("null", "zz_task_reminderpop_cancel", "null",
                                            "null"))
                                }
                                LogUtils.tag("Permissions").e("requestPermission onFailure")
                                callback?.onResult("0")
                                return@subscribeBy
                            }
                            for (name in listOf(permission.name)) {
                                LogUtils.tag("insertCalendar").e("requestPermission onFailureWithNeverAsk$name")
                            }
                            LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                            callback?.onResult("0")
                            return@subscribeBy
                        }
                    }
                    // The loop only reaches here when every result in the list was granted.
                    LogUtils.tag("insertCalendar").d("requestPermission onSuccess")
                    addCalendarNotifyIfAllowed(rxPermissions, callback)
                }
        }
    }

    //日历权限确实可用时添加签到提醒
    private fun addCalendarNotifyIfAllowed(
        rxPermissions: RxPermissions,
        callback: ZmX5WebView.WVJBResponseCallback<Any?>?
    ) {
        // Every condition must hold: granted per RxPermissions, passed by PermissionChecker, not
        // revoked by policy, and no rationale pending. If any fails, nothing is added and the
        // callback gets no result.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
            && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
            && PermissionChecker.check(
                BaseActivity.activity,
                Manifest.permission.READ_CALENDAR
            )
            && PermissionChecker.check(
                BaseActivity.activity,
                Manifest.permission.WRITE_CALENDAR
            )
            && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
            && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
            && !ActivityCompat.shouldShowRequestPermissionRationale(
                BaseActivity.activity,
                Manifest.permission.READ_CALENDAR
            )
            && !ActivityCompat.shouldShowRequestPermissionRationale(
                BaseActivity.activity,
                Manifest.permission.WRITE_CALENDAR
            )
        ) {
            // Runs on the main dispatcher so the messages, toast and reminder calls happen on the
            // UI thread.
            GlobalScope.launch(Dispatchers.Main) {
                MessageToaster.instance.show(KueRouter.context, "【猜歌精灵】签到领金币啦!")
                MessageToaster.instance.show(
                    KueRouter.context,
                    "【猜歌精灵】手指点一点，奖励轻松得，勤签到快提现"
                )
                MessageToaster.instance.show(
                    KueRouter.context,
                    "【猜歌精灵】幸运大转盘，看图猜答案，动手动脑赢金币"
                )
                // The range 0..6 is inclusive, giving seven addCalendarNotify calls with i = 0
                // through 6. The wheel reminder is added once, at i == 0.
                for (i in 0..6) {
                    ZmX5WebViewHelper.addCalendarNotify(i)
                    if (i == 0) {
                        ZmX5WebViewHelper.addCalendarWheelNotify(i)
                    }
                }
                ToastUtils.toast("开启签到通知成功")
                EventTracker.track("user_action",
                    listOf("null", "zz_task_reminderpop_allow", "null",
                        "null"))
                // "1" is sent only after all reminders, the toast and the event are done.
                callback!!.onResult("1")
            }
        }
    }
}
