/*
 * When the observed value is true, looks up the task service by router path and calls
 * refresh(false); false or null values are ignored.
 */
package com.mx.brivonix.mine.component

import androidx.lifecycle.Observer

import com.zm.common.router.KueRouter

import service.ITaskService

object TaskRefreshObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        if (t == true)
            (KueRouter.service("/task/service") as ITaskService).refresh(
                false
            )
    }
}
