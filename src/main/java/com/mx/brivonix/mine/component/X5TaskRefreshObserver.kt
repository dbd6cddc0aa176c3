/*
 * Watches a Boolean stream and, on each true value, calls refresh(false) on the task service
 * resolved from "/task/service".
 */
package com.mx.brivonix.mine.component

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import com.zm.common.router.KueRouter
import service.ITaskService

/** **********************************************************************************
 *
 *为 true 时刷新任务数据
 */
@SuppressLint("CheckResult")
object X5TaskRefreshObserver
    : Observer<Boolean> {
    override fun onChanged(upData: Boolean?) {
        // A null value throws here through !!, and false does nothing.
        if(upData!!){
            (KueRouter.service("/task/service") as ITaskService).refresh(false)
        }
    }
}
