package com.mx.dorvara

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Observer
import app.MyApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.module.walk.component.UserAgreementDialogNew
import configs.Constants
import configs.H5
import configs.getSp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.IsHwLiveData
import selviria.ad.activity.ActivityStack
import selviria.ad.dialog.DialogHelper
import selviria.ad.tracking.EventTracker
import selviria.ad.device.DeviceManager

class StartActivity : BaseActivity() {

    private val requiredPermissions = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE"
    )

    private lateinit var userProtocolDialog: UserAgreementDialogNew

    var unAgreeDialog: Dialog? = null

    var mPermissionList = mutableListOf<String>()

    private val permissionRequestCode = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance()?.addActivity(this)
        ARouter.getInstance().inject(this)
        handleIntentSource(intent)
        if(Constants.FLAVOR_IS_KING){
            createUDI()
            // In the flavored build the agreement dialog waits for the switch result; each new
            // value saves the review state and calls showUserAgreementDialog again.
            IsHwLiveData.observe(this@StartActivity, Observer {
                if (it) {
                    Constants.saveReviewState(true)
                } else {
                    Constants.saveReviewState(false)
                }
                showUserAgreementDialog()
            })
        }else{
            // Without the flavor, review mode is always off and the dialog shows immediately.
            Constants.saveReviewState(false)
            showUserAgreementDialog()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleIntentSource(intent)
        }
    }

    private fun handleIntentSource(intent: Intent) {
        //带有sourceBounds说明是从桌面图标启动的
        if (intent.sourceBounds != null) {
            // A desktop-icon launch sets TYPE to "1" and reports it once; an empty TYPE is the
            // only case handled, so later launches do not overwrite or re-report it.
            when (Constants.TYPE.length) {
                0 -> {
                    Constants.TYPE = "1"
                    EventTracker.track("l", listOf(Constants.TYPE))
                }
            }
        }
    }

    private fun createUDI() {
        // An existing UDI starts the app at once; otherwise startup waits for the listener
        // callback.
        if (Constants.UDI.length > 0) {
            Constants.startApp = true
            DeviceManager.startApp()
        } else {
            DeviceManager.registerDevice(UdiReceiveListener)
        }
    }

    private object UdiReceiveListener : DeviceManager.UdiCallback {
        override fun onUDIReceive(){
            // The callback may arrive on another thread, so the start flag and startApp are
            // moved to the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                Constants.startApp = true
                DeviceManager.startApp()
            }
        }
    }

    /**
     * 展示用户协议的弹窗。
     * 同意过了就不弹，直接进入主页
     */
    private fun showUserAgreementDialog() {
        //同意过了协议，不弹
        val isShowedUserAgreement =
            Kue.kue.getSp().getBoolean("isShowedUserAgreement", false)
        // After acceptance the dialog is skipped, and so is the permission check, because
        // navigation goes straight to main.
        if (isShowedUserAgreement) {
            navigateToMain()
            return
        }
        try {
            //走到这，说明没有同意过
            userProtocolDialog = UserAgreementDialogNew(this@StartActivity, R.style.DialogCommon)
            //协议弹窗显示后的，点击回调：
            userProtocolDialog.dialogCallback = { action ->
                when (action) {
                    1 -> {
                        //跳转用户协议web
                        openHwUserAgreement()
                    }
                    2 -> {
                        //跳转隐私政策web
                        openHwPrivacyPolicy()
                    }
                    3 -> {
                        onUserAgreed()
                    }
                    // Action 4 is a decline; it only takes effect in review mode. Outside review
                    // it counts as agreement.
                    4 -> {
                        //审核状态下弹出不同意的提示弹窗
                        if (Constants.DYNAMIC_REVIEW_STATE) {
                            dismissAgreementThenShowUnAgree()
                        } else {
                            onUserAgreed()
                        }
                    }
                }
            }
            userProtocolDialog.show()
        } catch (e: Throwable) {
            LogUtils.tag("MainFragment")
                .d(" 用户权限展示 err=${e::class.java.simpleName} msg=${e.message}")
        }
    }

    private fun openHwPrivacyPolicy() {
        ARouter.getInstance().build("/module_mine/index/secrets_hw")
            .withString("url", H5.HW_PRIVACY_POLICY).navigation()
    }

    private fun openHwUserAgreement() {
        ARouter.getInstance().build("/module_mine/index/secrets_hw")
            .withString("url", H5.HW_USER_AGREEMENT).navigation()
    }


    private fun onUserAgreed() {
        // The flag is stored before dismissing, so a later launch skips the dialog even if the
        // permission step is interrupted.
        Kue.kue.getSp().edit {
            putBoolean("isShowedUserAgreement", true)
        }
        userProtocolDialog.dismiss()
        checkAndRequestPermissions()
    }

    private fun dismissAgreementThenShowUnAgree() {
        userProtocolDialog.dismiss()
        showUnAgreeDialog()
    }

    private fun showUnAgreeDialog() {
        val contentView = View.inflate(this, R.layout.dialog_unagreement_new, null)
        unAgreeDialog = DialogHelper
            .createDialog(this, contentView)
        // Either button reopens the agreement dialog; "tvUnAgree" also sends the user to the home
        // screen, leaving the dialog waiting on return.
        contentView.findViewById<TextView>(R.id.tvUnAgree).setOnClickListener {
            unAgreeDialog?.dismiss()
            userProtocolDialog.show()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        }
        contentView.findViewById<TextView>(R.id.tvCheck).setOnClickListener {
            unAgreeDialog?.dismiss()
            userProtocolDialog.show()
        }
    }

    private fun checkAndRequestPermissions() {
        mPermissionList.clear()
        // Only permissions not yet granted are requested; the list is rebuilt on each call.
        for (item in requiredPermissions){
            if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug(
                    "Tag265", "checkSelfPermission permission=${
                        item
                    }"
                )
                //如果没有存在该权限，则加入到申请权限列表里面
                mPermissionList.add(item)
            }
        }
        if (mPermissionList.isEmpty()) {
            //如果权限列表里面的权限都已经允许，则初始化app，并进行跳转
            initAppAndEnter()
            return
        }
        // Below API 23 permissions are granted at install, so the list is empty there and this
        // branch is reached only on M and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果权限列表里面的权限有没有允许的，则进行申请
            requestPermissions(mPermissionList.toTypedArray(), permissionRequestCode)
            LogUtils.debug("Tag265", "requestPermissions permissions=$mPermissionList")
            return
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The app initialises and proceeds whatever the grant results are; a denied permission
        // does not block entry.
        if (requestCode == permissionRequestCode) {
            initAppAndEnter()
        }
    }

    /**
     * 初始化app
     */
    private fun initAppAndEnter() {
        MyApplication.instance?.init()
        navigateToMain()
    }

    private fun navigateToMain() {
        // The start screen is replaced and finished so back does not return to it.
        router.replace("/main/mainActivity")
        finish()
    }

}
