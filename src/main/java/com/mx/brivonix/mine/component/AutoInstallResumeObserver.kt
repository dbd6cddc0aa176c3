/*
 * Lifecycle observer that, when its owner resumes, tells the web page through
 * "openAutoDownloadSuccess" that the auto-install service is running for this task. It fires only
 * once added to a lifecycle, and then again on every later resume.
 */
package com.mx.brivonix.mine.component

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import selviria.ad.aa.ServiceChecks
import utils.download.install.AutoInstallService

/**
 * 页面恢复时，若自动安装服务可用且有任务id，则通知网页
 */
class AutoInstallResumeObserver(
    val activity: AppCompatActivity,
    val taskId: String,
    val webview: ZmX5WebView,
    val data: Any?,
    val callback: ZmX5WebView.WVJBResponseCallback<Any>?
) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(source: LifecycleOwner?) {
        // Both must hold, the service running and a non-empty task id; otherwise the page hears
        // nothing.
        if (ServiceChecks.instance.isServiceRunning(
                AutoInstallService::class.java,
                activity
            ) && !TextUtils.isEmpty(taskId)
        ) {
            webview.callHandler("openAutoDownloadSuccess", taskId)
        }

    }
}
