/*
 * Web bridge handler for the red-rain calendar reminder tap. It makes sure both calendar
 * permissions are held, then adds a calendar reminder from the page's "f" and "f1" values and
 * replies "1" or "0" through the callback. If both permissions were already granted it goes
 * straight to the add step; otherwise it requests the missing ones and goes on only when every
 * requested one is granted. Both paths run the same checks and the same main-thread coroutine,
 * which parses the page data into the helper's shared gameJsonObject before reading the two
 * values.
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
import selviria.ad.util.MessageToaster
import selviria.ad.tracking.EventTracker
import com.zm.common.util.LogUtils
import selviria.ad.permission.PermissionChecker
import org.json.JSONObject

/**
 * Singleton with no fields of its own; the only state it touches is the helper's shared
 * gameJsonObject, which is replaced on each call that reaches the add step.
 */
object RedRainCalendarHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    /**
     * The page sends data expected to be JSON object text, plus a callback that gets "1" on
     * success and "0" otherwise; some exits below send no reply at all.
     */
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        // With no current router context nothing runs: no tracking, no permission request and no
        // reply.
        KueRouter.context?.also { context ->
            val rxPermissions = RxPermissions(context)
            // The click is tracked before any permission work, so it is logged even when the
            // request later fails; a successful add logs the same event a second time.
            EventTracker.track(
                "user_action",
                listOf("null", "redpacketrain_rili_click", "null", "null")
            )
            // 读写日历的权限
            val permissions = arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )

            // 尚未授予的权限
            val deniedPermissions = permissions.filter { permission ->
                !rxPermissions.isGranted(permission)
            }

            // 检查所有权限是否已经授予
            val allPermissionsGranted = deniedPermissions.isEmpty()

            // Both permissions were granted before this call, so no system dialog is shown.
            if (allPermissionsGranted) {
                LogUtils.tag("Permissions")
                    .d("requestPermission onSuccess")
                LogUtils.tag("insertCalendar renRain")
                    .d("requestPermission onSuccess")
                // 权限已经授予

                if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(
                        Manifest.permission.READ_CALENDAR
                    )
                ) {
                    // Besides RxPermissions' view, both permissions are checked again through
                    // PermissionChecker against the current BaseActivity.
                    if (PermissionChecker.check(
                            BaseActivity.activity,
                            Manifest.permission.WRITE_CALENDAR
                        )
                        && PermissionChecker.check(
                            BaseActivity.activity,
                            Manifest.permission.READ_CALENDAR
                        )
                    ) {
                        // Last gate: neither permission may be marked revoked or flagged for a
                        // rationale. If this or either check above fails, the block is skipped and
                        // the page gets no reply.
                        if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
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
                            // The add step runs in a main-thread coroutine, so the handler returns
                            // before any result is sent.
                            GlobalScope.launch(Dispatchers.Main) {
                                // Parsing sits outside the try below, so null data or text that is
                                // not a JSON object throws here rather than producing a "0" reply.
                                // Each call overwrites the shared helper field.
                                ZmX5WebViewHelper.gameJsonObject =
                                    JSONObject(data!!.toString())
                                // The promotional message is shown before the values are checked,
                                // so it appears even when the reply turns out to be "0".
                                MessageToaster.instance.show(
                                    KueRouter.context,
                                    "【猜歌精灵】超级红包雨，瓜分100万，每天整点不间断！"
                                )
                                // Absent keys leave f and f1 empty, and the checks below turn that
                                // into a "0" reply.
                                var f: String = ""
                                var f1: String = ""
                                // getString turns a JSON null into the text "null" and a number
                                // into its text; for example, {"f":null} gives f = "null".
                                if (ZmX5WebViewHelper.gameJsonObject.has("f")) {
                                    f = ZmX5WebViewHelper.gameJsonObject.getString("f")
                                }
                                if (ZmX5WebViewHelper.gameJsonObject.has("f1")) {
                                    f1 =
                                        ZmX5WebViewHelper.gameJsonObject.getString("f1")
                                }
                                // A reminder is added only when both values are non-empty and
                                // neither is the text "null". {"f":"a","f1":"b"} adds one and
                                // replies "1", while {"f":"a"} or {"f":"a","f1":null} replies "0".
                                if (f.isNotEmpty()) {
                                    if (f1.isNotEmpty()) {
                                        if (f != "null" && f1 != "null") {
                                            try {
                                                // Any exception from adding the calendar entry, or
                                                // from the toast, tracking or reply after it, lands
                                                // in the catch and becomes "0".
                                                ZmX5WebViewHelper.addCalendarRedRain(
                                                    f,
                                                    f1
                                                )
                                                ToastUtils.toast("开启红包雨提醒成功")
                                                EventTracker.track(
                                                    "user_action",
                                                    listOf(
                                                        "null",
                                                        "redpacketrain_rili_click",
                                                        "null",
                                                        "null"
                                                    )
                                                )
                                                // The callback is dereferenced with !!, so this path
                                                // needs the page to have supplied one.
                                                callback!!.onResult("1")
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                callback!!.onResult("0")
                                            }
                                        } else {
                                            callback!!.onResult("0")
                                        }
                                    } else {
                                        callback!!.onResult("0")
                                    }
                                } else {
                                    callback!!.onResult("0")
                                }
                            }
                        }
                    }
                }
            } else {
                // 请求权限
                rxPermissions.requestEach(*deniedPermissions.toTypedArray())
                    .buffer(permissions.size)
                    .subscribeBy(
                        onError = {
                            LogUtils.tag("Permissions")
                                .e("requestPermission onError")
                            callback?.onResult("0")
                        },
                        onNext = { permissionList ->
                            permissionList.forEach { permission ->
                                if (!permission.granted) {
                                    // The missing permissions were requested with requestEach, and
                                    // buffer(2) batches the results into one list for onNext; a
                                    // stream error replies "0" through onError. The first denied
                                    // entry decides the outcome. One that may be asked again logs
                                    // and tracks the click, while one marked never-ask only logs.
                                    if (permission.shouldShowRequestPermissionRationale) {
                                        // 用户拒绝但未勾选“不再询问”
                                        listOf(permission.name).forEach {
                                            LogUtils.tag("insertCalendar")
                                                .e("requestPermission onFailure$it")
                                        }
                                        EventTracker.track(
                                            "user_action",
                                            listOf(
                                                "null",
                                                "redpacketrain_rili_click",
                                                "null",
                                                "null"
                                            )
                                        )
                                        LogUtils.tag("Permissions")
                                            .e("requestPermission onFailure")
                                    } else {
                                        // 用户拒绝并勾选“不再询问”
                                        listOf(permission.name).forEach {
                                            LogUtils.tag("insertCalendar")
                                                .e(
                                                    "requestPermission onFailureWithNeverAsk$it"
                                                )
                                        }
                                        LogUtils.tag("Permissions")
                                            .e("requestPermission onFailureWithNeverAsk")
                                    }
                                    // Only one "0" reply is sent per request, even when both
                                    // permissions were denied.
                                    callback?.onResult("0")
                                    // Leaving onNext here skips the rest of the list and the
                                    // success path after the loop.
                                    return@subscribeBy
                                }
                            }
                            // 逻辑到这里表示所有权限均获取成功
                            LogUtils.tag("insertCalendar renRain")
                                .d("requestPermission onSuccess")
                            // 权限已经授予

                            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(
                                    Manifest.permission.READ_CALENDAR
                                )
                            ) {
                                // From here the steps mirror the already-granted path, with
                                // isGranted now reflecting the grants just made. If any check
                                // fails, nothing is sent.
                                if (PermissionChecker.check(
                                        BaseActivity.activity,
                                        Manifest.permission.WRITE_CALENDAR
                                    )
                                    && PermissionChecker.check(
                                        BaseActivity.activity,
                                        Manifest.permission.READ_CALENDAR
                                    )
                                ) {
                                    if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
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
                                        // This is the same coroutine as above: it parses data into
                                        // the shared gameJsonObject, shows the message, reads f
                                        // and f1 and replies "1" only after a successful calendar
                                        // add.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            ZmX5WebViewHelper.gameJsonObject =
                                                JSONObject(data!!.toString())
                                            MessageToaster.instance.show(
                                                KueRouter.context,
                                                "【猜歌精灵】超级红包雨，瓜分100万，每天整点不间断！"
                                            )
                                            var f: String = ""
                                            var f1: String = ""
                                            if (ZmX5WebViewHelper.gameJsonObject.has("f")) {
                                                f = ZmX5WebViewHelper.gameJsonObject.getString("f")
                                            }
                                            if (ZmX5WebViewHelper.gameJsonObject.has("f1")) {
                                                f1 =
                                                    ZmX5WebViewHelper.gameJsonObject.getString("f1")
                                            }
                                            // The value rules are the same: both must be non-empty
                                            // and neither may be "null", otherwise the reply is
                                            // "0".
                                            if (f.isNotEmpty()) {
                                                if (f1.isNotEmpty()) {
                                                    if (f != "null" && f1 != "null") {
                                                        try {
                                                            ZmX5WebViewHelper.addCalendarRedRain(
                                                                f,
                                                                f1
                                                            )
                                                            ToastUtils.toast("开启红包雨提醒成功")
                                                            EventTracker.track(
                                                                "user_action",
                                                                listOf(
                                                                    "null",
                                                                    "redpacketrain_rili_click",
                                                                    "null",
                                                                    "null"
                                                                )
                                                            )
                                                            callback!!.onResult("1")
                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                            callback!!.onResult("0")
                                                        }
                                                    } else {
                                                        callback!!.onResult("0")
                                                    }
                                                } else {
                                                    callback!!.onResult("0")
                                                }
                                            } else {
                                                callback!!.onResult("0")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    )
            }
        }
    }

}
