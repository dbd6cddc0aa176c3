package com.zm.common

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.router.Router
import com.zm.common.util.ToastUtils

/** Fills its @Autowired fields from its arguments, calls [onFragmentFirstVisible] once when first shown, and offers [router] and toasts. */
open class BaseFragment : Fragment() {
    /**
     * Reads activity at each call, so a detached fragment passes null.
     */
    val router: Router by lazy { Router { activity } }
    private var firstShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, when arguments are set, to fill @Autowired fields such as
        // isHotstartBack.
        ARouter.getInstance().inject(this)
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment is not shown here. It counts as shown when onHiddenChanged(false)
        // arrives while resumed.
        if (!isHidden) shown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) shown()
    }

    /**
     * Called on every show. firstShown limits onFragmentFirstVisible to a single call.
     */
    internal open fun shown() {
        if (!firstShown) {
            firstShown = true
            onFragmentFirstVisible()
        }
    }

    open fun onFragmentFirstVisible() {}

    /** True when this fragment handled the back press. */
    open fun onBackPressed(): Boolean = false

    fun toast(resId: Int) = toast(getString(resId))

    fun toast(text: String) = ToastUtils.toast(text)
}
