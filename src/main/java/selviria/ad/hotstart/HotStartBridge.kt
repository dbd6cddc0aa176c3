package selviria.ad.hotstart

import android.content.Intent

/** A host activity that holds the intent it was (re)started with until the hot-start splash hands it on. */
interface HotStartBridge {
    /** The held intent, once; null afterwards. */
    fun consumeIntentTask(): Intent?
}
