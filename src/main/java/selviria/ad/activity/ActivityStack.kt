package selviria.ad.activity

import android.app.Activity
import java.lang.ref.WeakReference

/** The app's open activities (weakly held, so finished ones drop out). */
class ActivityStack private constructor() {
    private val activities = mutableListOf<WeakReference<Activity>>()

    @Synchronized
    fun addActivity(activity: Activity) {
        // Drops cleared and finishing entries and any earlier entry for this activity, so it is
        // listed once, at the end.
        activities.removeAll { it.get().let { a -> a == null || a.isFinishing || a === activity } }
        activities += WeakReference(activity)
    }

    companion object {
        private val stack = ActivityStack()
        /**
         * Never null despite the nullable type.
         */
        @JvmStatic
        fun getInstance(): ActivityStack? = stack
    }
}
