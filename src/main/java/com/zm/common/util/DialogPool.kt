package com.zm.common.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Dialogs shown one at a time, highest [PriorityDialog.weight] first, once the pool is started. */
class DialogPool {
    class PriorityDialog(val dialog: DialogFragment, val tag: String, val fm: FragmentManager, val weight: Int = 0)

    private val queue = ArrayList<PriorityDialog>()
    private var showing: PriorityDialog? = null
    private var started = false

    fun put(dialog: PriorityDialog) {
        queue += dialog
        // Shows at once if started and nothing is showing; otherwise the dialog waits in the
        // queue.
        next()
    }

    fun start() {
        started = true
        next()
    }

    internal fun clear() {
        // The dialog on screen stays. Its destroy event still calls next(), which stops because
        // the pool is no longer started.
        started = false
        queue.clear()
    }

    private fun next() {
        if (!started || showing != null) return
        // Highest weight first. Among equal weights, the one put first wins.
        val d = queue.maxByOrNull { it.weight } ?: return
        queue.remove(d)
        showing = d
        d.dialog.lifecycle.addObserver(LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_DESTROY && showing === d) {
                showing = null
                next()
            }
        })
        d.dialog.show(d.fm, d.tag)
    }
}

/** Named dialog pools. */
object DialogPoolManager {
    private val pools = HashMap<String, DialogPool>()

    fun create(name: String) = pools.getOrPut(name) { DialogPool() }

    fun destroy(name: String) {
        // The removed pool is cleared, so its queued dialogs are never shown.
        pools.remove(name)?.clear()
    }
}
