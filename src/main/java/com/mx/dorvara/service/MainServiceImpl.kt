package com.mx.dorvara.service

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import service.OnBottomNavigationSelected

/** The main pages of the current activity's page stack, by route. */
@Route(path = "/main/service")
class MainServiceImpl : OnBottomNavigationSelected {
    override fun init(context: Context?) {}

    /** Goes back down to the page of [path] when it is on the stack; a tab that is not open stays closed (it opens with its url). */
    override fun switchFragment(path: String) {
        // Only a BaseActivity has a page stack; any other host is left alone.
        val act = KueRouter.context as? BaseActivity ?: return
        val page = getBottomNavigationFragment(path) ?: return
        // Pops until the page is on top. It stops when pop() reaches the bottom page.
        while (act.topFragment !== page && act.pop()) Unit
    }

    override fun getBottomNavigationFragment(path: String): Fragment? {
        // completion resolves the route's class. An unknown path throws, so cls is null and no
        // fragment matches.
        val cls = runCatching { ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }.destination }.getOrNull()
        // With several instances of the page, the last one in the manager's list is taken.
        return KueRouter.context?.supportFragmentManager?.fragments?.lastOrNull { cls?.isInstance(it) == true }
    }
}
