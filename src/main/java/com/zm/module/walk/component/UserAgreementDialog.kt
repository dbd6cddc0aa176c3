/*
 * Shows the user agreement as a DialogFragment whose links hand off to lambdas the caller sets,
 * and which records in shared preferences that the agreement was shown. Callers set the callback
 * properties after newInstance, and the click handlers read them when clicked. The agree button
 * and a tap anywhere on the root view both end in dismissAllowingStateLoss, which writes the same
 * flag and then runs dismissCallback. The onStop and onStart pair keeps a hidden dialog hidden
 * across a stop and restart.
 */
package com.zm.module.walk.component

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.module.walk.R
import configs.Constants
import configs.getSp

class UserAgreementDialog : DialogFragment() {

    private val TAG = "ShoesTipsDialog"


    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // This write happens on every dismissal through this method, so it repeats the write the
        // agree button already made.
        Kue.kue.getSp().edit().putBoolean("isShowedUserAgreement", true).apply()
        LogUtils.tag("dialog-lifecycle").i("${this::class.java.simpleName}:dismissAllowingStateLoss")
        if (dismissCallback != {}) {
            dismissCallback.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_user_agreement, container, false)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogUtils.tag("dialog-lifecycle").i("${this::class.java.simpleName} onDismiss")
    }

    /**
     * Set in onStop from the decor view's visibility and read in onStart, so a dialog whose decor
     * view was GONE when stopped is hidden again after a restart.
     */
    private var gone = false

    override fun onStart() {
        super.onStart()
        if (gone) dialog?.hide()
    }

    override fun onStop() {
        gone = dialog?.window?.decorView?.visibility == View.GONE
        super.onStop()
    }

    var userAgreementCallback: () -> Unit = {}
    var privacyPolicyCallback: () -> Unit = {}
    var dismissCallback: () -> Unit = {}
    var onNotAgreeAndInKingChannel: () -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.tag(TAG).d("onViewCreated")
        // A tap anywhere on the inflated layout dismisses the dialog, which also runs the flag
        // write and dismissCallback.
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
        isCancelable = true
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            Kue.kue.getSp().edit().putBoolean("isShowedUserAgreement", true).apply()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_not_agree).setOnClickListener {
            // In review state the choice is passed to the caller; otherwise only the flag is
            // stored, and this handler leaves the dialog open.
            if (Constants.DYNAMIC_REVIEW_STATE) {
                onNotAgreeAndInKingChannel.invoke()
            } else {
                Kue.kue.getSp().edit().putBoolean("isShowedUserAgreement", true).apply()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            if (userAgreementCallback != {}) {
                userAgreementCallback.invoke()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            if (privacyPolicyCallback != {}) {
                privacyPolicyCallback.invoke()
            }
        }
    }


    companion object {
        fun newInstance(): UserAgreementDialog {
            val dialog = UserAgreementDialog()
            return dialog
        }

    }
}
