/*
 * Implements the service registered at router path "/task/service", where only the boolean refresh
 * does any work. That refresh asks the "/main/service" router service for the bottom-navigation
 * fragment at "/module_task/index". If that fragment is a TaskFragment, it either reloads the
 * fragment's web view or just updates its tasks. init and the path-based refresh are empty.
 */
package com.mx.brivonix.mine.component.service

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.component.TaskFragment
import com.zm.common.router.KueRouter

import service.ITaskService
import service.OnBottomNavigationSelected

@Route(path = "/task/service")
class TaskServiceImpl : ITaskService {
    override fun init(context: Context?) {

    }

    override fun refresh(fragmentPath: String) {
    }

    /**
     * 任务频道刷新
     * @param isForceRefresh 为 true 时重新加载 webview，否则只更新任务
     */
    override fun refresh(isForceRefresh: Boolean) {
        (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.getBottomNavigationFragment("/module_task/index")?.let {
            (it as? TaskFragment)?.let {
                // If the main service is missing, is not an OnBottomNavigationSelected, or the
                // fragment is not a TaskFragment, the chain stops and nothing is refreshed.
                if (isForceRefresh) {
                    it.refreshWebView()
                } else {
                    it.updateTask()
                }
            }
        }
    }

}
