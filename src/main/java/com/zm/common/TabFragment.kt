package com.zm.common

/** A bottom-tab page: [onVisible] runs each time it is shown (after [onFragmentFirstVisible] the first time). */
abstract class TabFragment : BaseFragment() {
    /** The page's statistics name. */
    abstract val pageName: String

    open fun onVisible() {}

    override fun shown() {
        // super runs first, so on the first show onFragmentFirstVisible comes before onVisible.
        super.shown()
        onVisible()
    }
}
