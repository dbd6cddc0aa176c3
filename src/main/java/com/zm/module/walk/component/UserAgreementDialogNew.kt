/*
 * Shows the newer agreement dialog as a plain Dialog that reports each user choice through one Int
 * callback instead of acting on it. onCreate sets the layout, makes cancelling depend on
 * Constants.DYNAMIC_REVIEW_STATE and wires the buttons through initViews. Checking the box sends
 * the close code after a delay.
 */
package com.zm.module.walk.component

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.app.Dialog
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zm.common.util.LogUtils
import com.zm.module.walk.R
import component.SmoothCheckBox
import configs.Constants

class UserAgreementDialogNew(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    // codes: 1 user agreement, 2 privacy policy, 3 close dialog, 4 not agree
    var dialogCallback: (Int) -> Unit = {}

    private fun initViews() {
        findViewById<TextView>(R.id.tv_not_agree).setOnClickListener { dialogCallback(4) }
        // Tapping the row checks the box with animation, which fires the checked-change listener
        // set in onCreate.
        findViewById<ConstraintLayout>(R.id.clAgree).setOnClickListener { findViewById<SmoothCheckBox>(R.id.scbAgree).setChecked(true, true) }
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener { dialogCallback(1) }
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener { dialogCallback(2) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_agreement_new)
        findViewById<RelativeLayout>(R.id.root_view).setOnClickListener {
            //判断如果是国内审核服，点击dialog，不会取消dialog；非国内审核服，点击dialog，会取消dialog
            if (!Constants.DYNAMIC_REVIEW_STATE) {
                dialogCallback(3)
            }
        }
        LogUtils.tag("reviewState").d(" DYNAMIC_REVIEW_STATE=${Constants.DYNAMIC_REVIEW_STATE}")
        // When the review state is on, neither outside touches nor the back key cancel the dialog.
        setCanceledOnTouchOutside(!Constants.DYNAMIC_REVIEW_STATE)
        setCancelable(!Constants.DYNAMIC_REVIEW_STATE)
        initViews()
        // The listener ignores the new checked value: any change disables the row and sends code 3
        // after 1000 ms through a Handler on the current thread.
        findViewById<SmoothCheckBox>(R.id.scbAgree).setOnCheckedChangeListener { compoundButton, b ->
            (findViewById<ConstraintLayout>(R.id.clAgree)).isEnabled = false
            Handler().postDelayed(Runnable { dialogCallback(3) }, 1000)
        }
    }
}
