package component

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import utils.RingUtils

/** The shoe-bonus (鞋子加成) reward popup. */
class ShoesAdditionDialog : DialogFragment() {
    /**
     * Set these before showing. They are not kept in arguments, so a recreated dialog shows the
     * defaults.
     */
    var amount = 0
    var level = 0
    var imgUrl = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The sound plays on every creation, including recreation.
        RingUtils.startShoesAddition()
        val image = ImageView(requireContext())
        // With no URL the image view stays blank.
        if (imgUrl.isNotEmpty()) Glide.with(this).load(imgUrl).into(image)
        return AlertDialog.Builder(requireContext())
            .setTitle("鞋子加成 Lv.$level")
            .setMessage("+$amount 金币")
            .setView(image)
            .setPositiveButton("好的", null)
            .create()
    }

    companion object {
        fun newInstance() = ShoesAdditionDialog()
    }
}
