/*
 * Declares how to add and remove a launcher shortcut for a named activity.
 */
package selviria.ad.shortcut

import android.content.Context

interface ShortcutManager {
    fun createShortcut(context: Context, num: Int, icon: Int, activity: String)

    fun deleteShortcut(context: Context, activity: String)

}
