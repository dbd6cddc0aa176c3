/*
 * Answers a web page's phone-call request by making sure CALL_PHONE is held before handing over to
 * WVJBWebViewHelper.callPhoneGranted. It first collects which of its permissions RxPermissions
 * reports as not granted. When none are missing it goes straight to a final check; otherwise it
 * asks the user and runs the same check on the results. The final check needs
 * PermissionChecker.check to pass, RxPermissions not to report the permission revoked, and no
 * rationale to be pending; only then is callPhoneGranted launched on the main thread. A refused
 * request or a request stream error answers the page with "0".
 */
package com.mx.brivonix.mine.component

import androidx.core.app.ActivityCompat

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter

import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import com.zm.common.util.LogUtils
import selviria.ad.permission.PermissionChecker

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

object CallPhoneHandler : WVJBHandler<Any?, Any> {

    override fun handler(data: Any?, callback: WVJBResponseCallback<Any>) {
        // Without a router context nothing is checked or answered.
        KueRouter.context?.also {
            val rx = RxPermissions(it)
            val permissions = arrayOf(android.Manifest.permission.CALL_PHONE)
            // 检查权限，获取未授予的权限
            val deniedPermissions = mutableListOf<String>()
            // The array holds only CALL_PHONE, so the denied list ends up with zero or one entry.
            for (permission in permissions) {
                if (!rx.isGranted(permission)) {
                    deniedPermissions.add(permission)
                }
            }

            // 请求未授予的权限
            if (deniedPermissions.isEmpty()) {
                LogUtils.tag("Permissions").d("requestPermission onSuccess")
                LogUtils.tag("callPhone ").d("requestPermission onSuccess")
                // The identical check appears again in onNext after a request, so both paths reach
                // callPhoneGranted under the same conditions.
                if (rx.isGranted(android.Manifest.permission.CALL_PHONE)) {
                    PermissionChecker.apply {
                        if (this.check(BaseActivity.activity, android.Manifest.permission.CALL_PHONE)
                            && !rx.isRevoked(android.Manifest.permission.CALL_PHONE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity,
                                android.Manifest.permission.CALL_PHONE
                            )
                        ) {
                            // callPhoneGranted runs in a main-thread coroutine; when any part of
                            // the check fails, nothing is launched.
                            GlobalScope.launch(Dispatchers.Main) {
                                WVJBWebViewHelper.callPhoneGranted(rx, data, callback)
                            }
                        }
                    }
                }
            } else {
                val perms = deniedPermissions.toTypedArray()

                // requestEach emits one Permission per requested name, and buffer(size) gathers
                // them into a single list so onNext sees every answer at once; for example, one
                // missing permission gives buffer(1) and a one-element list.
                val observable = rx.requestEach(*perms).buffer(deniedPermissions.size)
                observable.subscribeBy(
                    onError = {
                        LogUtils.tag("Permissions").e("requestPermission onError")
                        callback.onResult("0")
                    },
                    onNext = {
                        for (permission in it) {
                            // The first refused permission ends the handling: it is logged and the
                            // page gets "0".
                            if (!permission.granted) {
                                // A true rationale flag means the user refused this time but can
                                // be asked again; a refusal without it is logged as never-ask.
                                if (permission.shouldShowRequestPermissionRationale) {
                                    val deniedList = listOf(permission.name)
                                    for (name in deniedList) {
                                        LogUtils.tag("callPhone").e("requestPermission onFailure$name")
                                    }
                                    LogUtils.tag("Permissions").e("requestPermission onFailure")
                                } else {
                                    LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                }
                                callback.onResult("0")
                                // return@subscribeBy leaves only this onNext lambda, so
                                // callPhoneGranted is not reached after a refusal.
                                return@subscribeBy
                            }
                        }
                        LogUtils.tag("callPhone ").d("requestPermission onSuccess")
                        if (rx.isGranted(android.Manifest.permission.CALL_PHONE)) {
                            PermissionChecker.apply {
                                if (this.check(BaseActivity.activity, android.Manifest.permission.CALL_PHONE)
                                    && !rx.isRevoked(android.Manifest.permission.CALL_PHONE)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity,
                                        android.Manifest.permission.CALL_PHONE
                                    )
                                ) {
                                    GlobalScope.launch(Dispatchers.Main) {
                                        WVJBWebViewHelper.callPhoneGranted(rx, data, callback)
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
