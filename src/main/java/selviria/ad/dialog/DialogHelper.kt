package selviria.ad.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.mx.dorvara.R

object DialogHelper {
    /** Shows [view] in a centred, transparent-backed dialog that only its own buttons close. */
    fun createDialog(context: Context, view: View): Dialog = Dialog(context, R.style.DialogCommon).apply {
        setContentView(view)
        // Back presses and outside taps do not close it.
        setCancelable(false)
        // The dialog is already showing when this returns.
        show()
    }
}
