/*
 * Connects a web page's call-phone request to the system dialer, behind the CALL_PHONE permission.
 * The handler first finds which permissions are still missing. If none are missing, it runs the
 * shared onSuccess lambda at once. Otherwise it asks for them through RxPermissions and either
 * runs onSuccess or answers "0". onSuccess checks the grant again and then, on the main thread,
 * parses the payload into the shared ZmX5WebViewHelper.gameJsonObject, reads "phone", opens the
 * dialer and answers "1".
 */
package com.mx.brivonix.mine.component

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBHandler
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBResponseCallback
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.zm.common.util.LogUtils
import selviria.ad.permission.PermissionChecker
import org.json.JSONObject

/** **********************************************************************************
 *
 *请求电话权限jsapi
 */
@SuppressLint("CheckResult")
object X5CallPhoneHandler : WVJBHandler<Any?, Any?> {
    /**
     * Nothing is answered when KueRouter.context is null or a check below fails; a denial or a
     * failed request answers "0".
     */
    override fun handler(data: Any?, responseCallback: WVJBResponseCallback<Any?>) {
        KueRouter.context?.let { context ->
                val rxPermissions = RxPermissions(context)
                // Both the already-granted path and the post-request path call this lambda, so the
                // same checks and the same dial logic serve both.
                val onSuccess = {
                    LogUtils.tag("callPhone ").d("requestPermission onSuccess")
                    if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {
                        // The dial goes ahead only if all three checks pass: PermissionChecker
                        // agrees for BaseActivity.activity, RxPermissions does not report the
                        // permission as revoked by policy, and no rationale is pending.
                        if(PermissionChecker.check(BaseActivity.activity, Manifest.permission.CALL_PHONE) && !rxPermissions.isRevoked(Manifest.permission.CALL_PHONE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity,
                                Manifest.permission.CALL_PHONE
                            )
                        ){
                            GlobalScope.launch(Dispatchers.Main) {
                                // This parse replaces ZmX5WebViewHelper.gameJsonObject, which
                                // other code shares, every time a call request gets this far.
                                ZmX5WebViewHelper.gameJsonObject = JSONObject(data.toString())
                                // A missing "phone" key gives an empty string, so a payload of {}
                                // skips the dialer.
                                var phoneParam  = if(ZmX5WebViewHelper.gameJsonObject.has("phone")){ZmX5WebViewHelper.gameJsonObject.getString("phone") }else ""
                                if(phoneParam!!.isNotEmpty()){
                                    // ACTION_DIAL only opens the dialer with the number filled in.
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when
                                    // KueRouter.context is not an Activity.
                                    val intent= Intent();
                                    //开启系统内置app
                                    intent
                                        .setAction(Intent.ACTION_DIAL)
                                        //存入data
                                        .setData(Uri.parse("tel:"+ phoneParam))
                                        .flags = Intent.FLAG_ACTIVITY_NEW_TASK

                                    //跳转到新的Activity
                                    KueRouter.context?.let {
                                        // The context is read again here. If it has become null,
                                        // no dialer opens but "1" is still answered.
                                        it.startActivity(intent)
                                    }
                                }
                                // "1" is sent once the checks pass, whether or not a number was
                                // dialed.
                                responseCallback.onResult("1")
                            }
                        }
                    }
                }
                // With a single permission, notGranted is either empty or just CALL_PHONE.
                val permissions = arrayOf(Manifest.permission.CALL_PHONE)
                // 只请求尚未授权的权限
                val notGranted = permissions.filter { !rxPermissions.isGranted(it) }
                if (notGranted.isEmpty()) {
                    LogUtils.tag("Permissions").d("requestPermission onSuccess")
                    onSuccess()
                } else {
                    // buffer(permissions.size) gathers the per-permission results into one list
                    // before onNext sees them. With one permission, each list holds one result.
                    rxPermissions.requestEach(*notGranted.toTypedArray())
                        .buffer(permissions.size)
                        .subscribeBy(onError = {
                            LogUtils.tag("Permissions").e("requestPermission onError")
                            responseCallback.onResult("0")
                        }, onNext = {
                            val permission = it.find { s ->
                                !s.granted
                            }
                            if (permission == null) {
                                // Every requested permission was granted, but onSuccess still
                                // checks again and sends nothing if those checks fail.
                                onSuccess()
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // A denial where a rationale could be shown is logged under the
                                // permission's name and answered with "0".
                                listOf(permission.name).forEach { name ->
                                    LogUtils.tag("callPhone").e("requestPermission onFailure" + name)
                                }
                                LogUtils.tag("Permissions").e(
                                    "requestPermission onFailure"
                                )
                                responseCallback.onResult("0")
                            } else {
                                LogUtils.tag("Permissions").e(
                                    "requestPermission onFailureWithNeverAsk"
                                )
                                // A denial with "never ask again" also answers "0". The two denial
                                // branches differ only in what they log.
                                responseCallback.onResult("0")
                            }
                        })
                }
        }
    }
}
