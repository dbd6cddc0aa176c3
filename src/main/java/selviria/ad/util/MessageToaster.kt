package selviria.ad.util

import android.content.Context
import android.widget.Toast

class MessageToaster {
    fun show(ctx: Context?, text: String) {
        ctx?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        val instance = MessageToaster()
    }
}
