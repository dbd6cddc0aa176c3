package com.zm.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zm.common.router.Router
import java.lang.ref.WeakReference

/** Tracks the current activity, owns a [router] and, when [containerId] is set, a stack of fragments shown in that container. */
open class BaseActivity : AppCompatActivity() {
    /**
     * The lambda reads this activity at each call. lazy creates the router on first use.
     */
    val router: Router by lazy { Router { this } }

    /** The view hosting the fragment stack; 0 when this activity hosts none. */
    open val containerId = 0
    /**
     * Own record of the pages in push order. The top is the last element.
     */
    private val stack = ArrayList<Fragment>()
    val topFragment: Fragment? get() = stack.lastOrNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so fragments restored there already see this activity as
        // current.
        current = WeakReference(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Set again on resume, so returning to an older activity makes it current again.
        current = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only when no newer activity has taken its place.
        if (current?.get() === this) current = null
    }

    /** The top fragment handles back first; otherwise the router goes back. */
    override fun onBackPressed() {
        if ((topFragment as? BaseFragment)?.onBackPressed() == true) return
        router.back()
    }

    /** Shows [fragment] on top of the stack; with [replace] it takes the place of the current top. */
    internal fun show(fragment: Fragment, replace: Boolean) {
        val tx = supportFragmentManager.beginTransaction()
        // With replace, the old top leaves both the stack and the manager. Otherwise it is hidden
        // and kept below.
        topFragment?.let { if (replace) tx.remove(stack.removeAt(stack.size - 1)) else tx.hide(it) }
        stack += fragment
        // State loss is allowed so a change after onSaveInstanceState still applies. Such a change
        // may be lost on restore.
        tx.add(containerId, fragment).commitAllowingStateLoss()
    }

    /** Removes the top fragment and shows the one below; false when there is none below. */
    internal fun pop(): Boolean {
        // The bottom page is never popped. Router.back finishes the activity instead.
        if (stack.size < 2) return false
        val top = stack.removeAt(stack.size - 1)
        supportFragmentManager.beginTransaction().remove(top).show(stack.last()).commitAllowingStateLoss()
        return true
    }

    companion object {
        private var current: WeakReference<FragmentActivity>? = null

        /** The current activity (the last one created or resumed that is not destroyed). */
        val activity: FragmentActivity get() = current?.get()!!

        @JvmStatic fun getContext(): FragmentActivity? = current?.get()
    }
}
