package component

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zm.common.Kue
import configs.Constants
import configs.sp
import java.util.Calendar

/** The "leave the game?" dialog of the page's back call: shown at most once a day per user; stay or exit. */
class BackDialog : DialogFragment() {

    companion object {
        fun newInstance() = BackDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Next midnight in the device's time zone; milliseconds are left as they are.
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }
        // Saved as soon as the dialog is built, so the daily limit counts a showing, not the
        // user's choice. The key is per UID.
        Kue.kue.sp.edit().putLong("onBackPress_${Constants.UID}", tomorrow.timeInMillis).apply()
        return AlertDialog.Builder(requireContext())
            .setMessage("确定要退出游戏吗？")
            .setPositiveButton("继续玩") { _, _ -> dismiss() }
            .setNegativeButton("退出") { _, _ -> activity?.finish() }
            .create()
    }
}
