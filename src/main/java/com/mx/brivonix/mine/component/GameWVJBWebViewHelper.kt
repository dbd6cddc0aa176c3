/*
 * Connects a game page running in a WVJBWebView to native Android features. registerHandler tunes
 * the view and registers named handlers. JavaScript calls each one with a data payload and a
 * response callback. Each handler parses the payload as JSON or through gson into an entity class,
 * calls native services (ads, preferences, routing, permissions, dialing) and mostly answers "1",
 * "0" or a JSON object. The ad layout state (ad name, margins, alignment) lives in this singleton
 * and is shared by showNormalAdDialog and closeNormalAdDialog. File upload spans two steps:
 * registerWebChromeClient stores the page's callback when a chooser opens, and the host must later
 * pass its activity result to onActivityResult so that callback is answered and cleared.
 */
package com.mx.brivonix.mine.component

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.mx.brivonix.mine.model.CloseDialogEntity
import com.mx.brivonix.mine.model.GameBigDataEntity
import com.mx.brivonix.mine.repository.UserDatabaseHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils
import com.zm.common.util.NotchScreenUtils
import com.zm.common.util.ToastUtils

import component.BackDialog

import configs.Constants
import configs.TokenHelper
import configs.gson
import configs.sp

import ad.AdPoolFactory
import ad.AdViewFactory
import ad.repository.AdConfigManager

import data.WxLoginEntity

import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import selviria.ad.eventbus.WxLoginEventBus
import selviria.ad.permission.PermissionChecker
import selviria.ad.tracking.EventTracker
import selviria.ad.util.VersionUtils
import selviria.device.Device

import org.json.JSONException
import org.json.JSONObject

import service.IMineService

import utils.RingUtils
import utils.webview.ZmWebViewClient
import utils.download.DownloadEntrance

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * A singleton, so every field is process-wide: two web views registered at once share the same ad
 * layout, login callback name and pending upload callback.
 */
object GameWVJBWebViewHelper {


    /**
     * Set from the "adName" key by showNormalAdDialog and cleared to an empty string by
     * closeNormalAdDialog. The same name is used to look up the ad's "rate" extension.
     */
    var interScreenAdName = ""     //插屏广告positionId
    /**
     * These four margins are applied in pixels, as the page sends them, to containerAd's
     * RelativeLayout params. closeNormalAdDialog resets all four to 0.
     */
    var marginTop = 0
    var marginBottom = 0
    var marginLeft = 0
    var marginRight = 0
    /**
     * nowAlign is the RelativeLayout rule verb to apply. lastAlign remembers the rule already on
     * containerAd so it can be removed first; otherwise rules would pile up, for example
     * ALIGN_PARENT_BOTTOM staying next to a new CENTER_IN_PARENT.
     */
    var nowAlign = RelativeLayout.CENTER_IN_PARENT
    var lastAlign = RelativeLayout.CENTER_IN_PARENT
    /**
     * Name of the JavaScript handler that receives the login result. It stays empty until wxLogin
     * stores the page's callBack.
     */
    private var wxCallBack = ""     //微信登录回调
    /**
     * Passed unchanged to ZmWebViewClient; nothing in this object assigns it again.
     */
    private var webHandler = false
    /**
     * The WebView's pending file-chooser callback. It holds at most one callback;
     * onShowFileChooser sets it and onActivityResult answers and clears it.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * The same code starts the chooser and is used to recognise its result, so the two must match.
     */
    private val FILE_CHOOSER_RESULT_CODE = 10000

    /**
     * Written by the callPhone handler on the main thread right before it is read; lateinit means
     * any read before the first callPhone would throw.
     */
    private lateinit var gameJsonObject: JSONObject

    /**
     * Calls the page's "toggleMusic" handler with the value as given. 1 is logged as playing
     * music, and any other value is logged as stopping it.
     */
    fun WVJBWebView.checkToggle(startmusic: Int) {
        callHandler("toggleMusic", startmusic)
        LogUtils.tag("ZmGameTag").d(if (startmusic == 1) "播放音乐" else "关闭音乐")
    }

    /**
     * Returns true whenever requestCode is the chooser code, even with no callback pending, so the
     * caller can treat the result as handled. A null requestCode never equals the code, so the
     * method returns false.
     */
    fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?): Boolean {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            uploadMessage?.let {
                if (RESULT_OK == resultCode) {
                    val results: Array<Uri> = emptyArray()
                    // parseResult returns null when the intent carries no data; the empty array
                    // then reports "nothing chosen" rather than a cancel.
                    it.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data) ?: results)
                } else {
                    // A null value tells the WebView the chooser was cancelled, which releases the
                    // page's file input.
                    it.onReceiveValue(null)
                }
                // Cleared so a later result with the same code cannot deliver to a callback that
                // has already been answered.
                uploadMessage = null
            }
            return true
        }
        return false
    }

    fun refreshWebView(webview: WVJBWebView?) {
        // Clears the back stack before reloading, so the page cannot navigate back to entries from
        // before the refresh.
        webview?.clearHistory()
        webview?.reload()
    }

    /**
     * Time of the last "press again to exit" toast. It starts at 0, so the first backApp outside
     * the dialog path always shows the toast.
     */
    private var lastBackPressed: Long = 0

    //================================back_dialog===================================================
    private fun isShowDialog(): Boolean {
        // Reads a per-user timestamp stored under "onBackPress_" plus the UID. With nothing stored
        // the default 0 makes the check true; a stored time one hour ahead keeps it false until
        // that hour has passed.
        val time =
            Kue.kue.sp.getLong("onBackPress_${Constants.UID}", 0L)
        val now = System.currentTimeMillis()
        return now > time
    }

    /**
     * Uses the WebView-provided intent when there is one. Otherwise it builds a GET_CONTENT intent
     * for images, limited to openable content. The result comes back to the fragment, which must
     * forward it to onActivityResult.
     */
    private fun openImageChooserActivity(fragment: Fragment, intent: Intent?) {
        var mIntent = intent
        if (mIntent == null)
            mIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }
        fragment.startActivityForResult(
            Intent.createChooser(mIntent, "Image Chooser"),
            FILE_CHOOSER_RESULT_CODE
        )

    }

    private fun showDialog(fragment: Fragment) {
        // fragmentManager is null when the fragment is not attached; in that case no dialog is
        // offered.
        val frag = fragment.fragmentManager
        if (frag != null) {
            val backDialog = BackDialog.newInstance()
            // Non-cancelable, so the back key or a touch outside cannot dismiss it; only the
            // dialog's own controls can.
            backDialog.isCancelable = false
            val dialogPool = DialogPoolManager.create("main")
            // The dialog is not shown directly; it is handed to the "main" dialog pool under the
            // tag "back" with weight 1.
            dialogPool.put(DialogPool.PriorityDialog(backDialog, "back", frag, weight = 1))
        }


    }


    /**
     * Call this once per web view. Every call also adds another WxLoginEventBus observer tied to
     * the fragment's lifecycle. The handlers capture fragment, webview and the ad containers, so
     * they act on these views for as long as the page calls them. containerAd and frameAd may be
     * null; showNormalAdDialog then fails and answers resultCode "0".
     */
    fun registerHandler(
        fragment: Fragment,
        webview: WVJBWebView,
        rootAd: ViewGroup,
        containerAd: RelativeLayout?,
        frameAd: FrameLayout?,
        webViewClient: WebViewClient? = null
    ) {

        // Lets page audio and music start without a user tap, which toggleMusic relies on.
        webview.settings.setMediaPlaybackRequiresUserGesture(false)
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The caller's client is wrapped by ZmWebViewClient, not set directly.
        webview.webViewClient = ZmWebViewClient(webViewClient, webHandler)
        // Runs while the fragment is active. It sends the login entity, serialised by gson and
        // re-parsed as JSON, to the handler name stored by the most recent wxLogin.
        WxLoginEventBus.observe(fragment, Observer<WxLoginEntity> { entity ->
            webview.callHandler(wxCallBack, JSONObject(gson.toJson(entity)))
        })
        ///////////////////////////////////////////////////////////////////////////
        // 获取设备信息
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler(
            "getEquipmentInformation",
            object : WVJBWebView.WVJBHandler<Any?, Any?> {
                // Builds a JSON object from app constants, the saved token and the online user
                // record. When no user is online the user fields are null, and org.json's put with
                // a null value removes that key, so those keys are simply absent.
                override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {

                    try {
                        val user = UserDatabaseHelper.getInstance().userDatabase.userInfoDao().getOnlineUser()
                        LogUtils.tag("ZmGameTag").d("调用了 getEquipmentInformation 方法，返回参数为\n $data")
                        val jsonObject = JSONObject().apply {
                            put("platform", "android")  //平台 android
                            put("version", VersionUtils.getVersionName())
                            put("token", TokenHelper.getToken(BaseApplication.app))
                            put("android_device_id", Constants.ANDROID_ID)
                            put("android_imei", Constants.IMEI)
                            put("android_uuid", Constants.UUID)
                            put("udi", Constants.UDI)
                            put("uid", Constants.UID)
                            put("qid", Constants.QID)
                            put("login_type", user?.loginType)
                            put("phone", user?.bingPhone)
                            put("wx", user?.bingWx)
                            put("yd_app_id", Device.getAppID())
                            put("invitation_code", user?.inviteCode)
                            put("user_name", user?.user_name)
                            put("dy_word", "")
                            put("head_img", user?.head_img)
                            // Despite the key name, this is a 0/1 flag for whether the screen has
                            // a notch, not a height.
                            put("notch_height", if (NotchScreenUtils.hasNotchScreen()) 1 else 0)
                            put("ad_switch", Constants.DYNAMIC_REVIEW_STATE)
                        }
                        jsCallback.onResult(jsonObject)
                        LogUtils.tag("ZmGameTag").d("pubParams=${jsonObject} \n user=$user")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        jsCallback.onResult(null)
                    }

                }
            })
        //===================================================================
        //动态关闭插屏广告
        webview.registerHandler(
            "closeNormalAdDialog",
            object : WVJBWebView.WVJBHandler<Any?, Any?> {
                // Hides the inline ad and resets the shared layout state to its defaults. Any
                // failure, such as an unparsable payload, still hides the container and answers
                // "0", but leaves the saved state unchanged.
                override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                    try {
                        LogUtils.tag("ZmGameTag").d("调用了 closeNormalAdDialog 方法，返回参数为\n $data")
                        // Parsing comes first, so a malformed payload fails before any view or
                        // state has changed.
                        val mCloseDialogBean = gson.fromJson(data.toString(), CloseDialogEntity::class.java)
                        frameAd?.removeAllViews()
                        containerAd?.visibility = View.GONE
                        // lastAlign takes the rule still on containerAd before nowAlign is reset.
                        // Example: after a show with ALIGN_PARENT_TOP, the next show removes
                        // ALIGN_PARENT_TOP and not CENTER_IN_PARENT.
                        lastAlign = nowAlign
                        interScreenAdName = ""
                        marginTop = 0
                        marginBottom = 0
                        marginRight = 0
                        marginLeft = 0
                        nowAlign = RelativeLayout.CENTER_IN_PARENT
                        if (!mCloseDialogBean.callBack.isNullOrEmpty()) {
                            // The page's callback runs only when it gave a callBack name, and it
                            // receives the transId it sent.
                            webview.callHandler(mCloseDialogBean.callBack, mCloseDialogBean.transId)
                        }
                        jsCallback.onResult("1")
                    } catch (e: Throwable) {
                        containerAd?.visibility = View.GONE
                        jsCallback.onResult("0")
                    }

                }
            })
        //===================================================================
        //动态显示插屏广告
        webview.registerHandler("showNormalAdDialog", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Places containerAd by the page's margins and alignment, then requests the ad and
            // loads it into frameAd when it arrives. The response is sent right away, so
            // resultCode "1" means the layout was applied and the request made, not that the ad is
            // visible. On failure the page gets resultCode "0" and rate "-1".
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                LogUtils.tag("ZmGameTag").d("调用了 showNormalAdDialog 方法，返回参数为\n $data")
                try {
                    val jsonObject = JSONObject(data.toString())
                    // A missing key falls back to its default; a key that is present but not
                    // numeric makes getInt throw, which leads to the failure response.
                    interScreenAdName = if (jsonObject.has("adName")) jsonObject.getString("adName") else ""
                    marginTop = if (jsonObject.has("top")) jsonObject.getInt("top") else 0
                    marginBottom = if (jsonObject.has("bottom")) jsonObject.getInt("bottom") else 0
                    marginLeft = if (jsonObject.has("left")) jsonObject.getInt("left") else 0
                    marginRight = if (jsonObject.has("right")) jsonObject.getInt("right") else 0
                    nowAlign = if (jsonObject.has("align")) jsonObject.getInt("align") else RelativeLayout.CENTER_IN_PARENT

                    (containerAd!!.layoutParams as RelativeLayout.LayoutParams).let {
                        it.setMargins(marginLeft, marginTop, marginRight, marginBottom)
                        // Example: the last show used ALIGN_PARENT_BOTTOM and this one asks for
                        // CENTER_IN_PARENT. BOTTOM is removed, CENTER is added, and both fields
                        // then hold CENTER.
                        it.removeRule(lastAlign)
                        it.addRule(nowAlign)
                        lastAlign = nowAlign
                        containerAd?.layoutParams = it
                    }

                    containerAd?.visibility = View.VISIBLE
                    frameAd?.setPadding(0, 0, 0, 0)

                    // The observer is tied to the fragment's lifecycle, so a result arriving after
                    // the fragment is gone is not loaded into frameAd.
                    AdViewFactory.requestAd(interScreenAdName)?.observe(fragment) { adInfo ->
                        if (adInfo != null && adInfo.success) {
                            LogUtils.tag("ZmGameTag").d("加载广告")
                            AdPoolFactory.loadAd(adInfo, frameAd!!)
                        }
                    }
                    // Example: rate "30" gives 30, while an empty or missing rate gives -1. A
                    // value that is not a number makes toInt throw, so the whole call answers
                    // resultCode "0".
                    val rate = AdConfigManager.getExtendString(interScreenAdName, "rate")?.let {
                        if (it.isNotEmpty()) {
                            it.toInt()
                        } else {
                            -1
                        }

                    } ?: -1

                    val obj = JSONObject()
                    obj.put("resultCode", "1")
                    obj.put("rate", rate)
                    jsCallback.onResult(obj)
                } catch (e: Throwable) {
                    val obj = JSONObject()
                    obj.put("resultCode", "0")
                    obj.put("rate", "-1")
                    jsCallback.onResult(obj)
                }

            }
        })
        //===================================================================
        //动态播放激励视频
        webview.registerHandler("showNormalAdVideo", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Plays a rewarded video over rootAd. When a black config is present it answers "0" at
            // once. The "1" answer is sent as soon as the request is made; the page's callBack
            // fires later, only after both reward and close.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 showNormalAdVideo 方法，返回参数为\n $data")
                    if (AdConfigManager.hasBlackConfig()) {
                        jsCallback.onResult("0")
                        return
                    }
                    val mCloseDialogBean = gson.fromJson(data.toString(), CloseDialogEntity::class.java)
                    if (mCloseDialogBean.video_pos.isNullOrEmpty()) {
                        return
                    }
                    if (!AdConfigManager.hasValidScripts(mCloseDialogBean.video_pos)) {
                        return
                    }
                    ToastUtils.toast("正在加载视频")
                    AdViewFactory.requestAd(mCloseDialogBean.video_pos)?.observe(fragment) { adInfo ->
                        if (adInfo != null && adInfo.success) {
                            // state is a bitmask captured by both listeners. Example: reward sets
                            // 1, then close ORs in 2 to give 3 and the callback fires. A close
                            // without a reward leaves 2 and sends nothing; the check runs only
                            // inside onAdClose.
                            val adView = AdPoolFactory.loadAd(adInfo, rootAd)
                            // 1：已发放奖励，2：已关闭；两者都发生后（3）才回调
                            var state = 0
                            adView?.onReward {
                                LogUtils.tag("ZmGameTag").d("猜歌 onReward")
                                state = state or 1
                            }
                            adView?.onAdClose {
                                state = state or 2
                                LogUtils.tag("ZmGameTag").d("猜歌 onAdClose state=$state,(1 or 2)=3")
                                if (state == 3) {
                                    LogUtils.tag("ZmGameTag").d("猜歌 onAdClose callback")
                                    webview.callHandler(mCloseDialogBean.callBack, mCloseDialogBean.transId)
                                }
                            }
                        }
                    }
                    jsCallback.onResult("1")
                } catch (e: Throwable) {
                    LogUtils.tag("ZmGameTag").i("showNormalAdVideo Throwable=${e.printStackTrace()}")
                    jsCallback.onResult("0")
                }

            }
        })
        //====================================================
        //微信登录
        webview.registerHandler("wxLogin", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Stores the page's callback name, then starts login through the service routed at
            // "/mine/service". The result arrives later through the WxLoginEventBus observer. "1"
            // only means login was started, and a second call overwrites the first callback name.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 wxLogin 方法，返回参数为\n $data")
                    val mCloseDialogBean = gson.fromJson(data.toString(), CloseDialogEntity::class.java)
                    wxCallBack = mCloseDialogBean.callBack ?: ""
                    val service = KueRouter.service("/mine/service") as IMineService
                    service.wechatLogin()
                    jsCallback.onResult("1")
                } catch (e: Exception) {
                    jsCallback.onResult("0")
                }

            }
        })
        ///////////////////////////////////////////////////////////////////////////
        // reportEvent
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("reportOnEvent", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // data is a comma-separated string. Example: "a,b,c" is logged as subEn "a" and [b,
            // c], while EventTracker receives port and the full list [a, b, c]. Nothing is tracked
            // unless both port and data are non-empty.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmBigdataTag").d("调用了 reportOnEvent 方法，返回参数为\n $data")
                    val entity = gson.fromJson(data.toString(), GameBigDataEntity::class.java)
                    val port = entity.port
                    val p = entity.data
                    if (port.isNotEmpty() && p.isNotEmpty()) {
                        val list = p.split(",")
                        val subEn = list.first()
                        val subP = list.drop(1)
                        LogUtils.tag("ZmBigdataTag").d("subEn=$subEn,list=$subP")
                        EventTracker.track(port, list)
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                    jsCallback.onResult("0")
                }
            }
        })
        ///////////////////////////////////////////////////////////////////////////
        // RefreshAndClear
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("refreshAndClear", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 refreshAndClear 方法，返回参数为\n $data")
                    // Goes through refreshWebView, so the history is cleared before the reload.
                    refreshWebView(webview)
                    jsCallback.onResult("1")
                } catch (e: Exception) {
                    jsCallback.onResult("0")
                }
            }
        })
        ///////////////////////////////////////////////////////////////////////////
        // downloadAPK
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("downloadAPK", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 downloadAPK 方法，返回参数为\n $data")
                    // getString throws when "url" is missing; the empty catch below silently
                    // ignores that.
                    val url = JSONObject(data.toString()).getString("url")
                    if (url.isNotEmpty()) {
                        // Nothing happens when the router has no context.
                        KueRouter.context?.let {
                            DownloadEntrance().download(it, 1, url, "", "", 0)
                        }

                    }
                } catch (e: Exception) {
                }

            }
        })
        ///////////////////////////////////////////////////////////////////////////
        //跳转WebViewPage
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("goWebViewPage", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Absolute http URLs open either a dedicated customer-service activity, for one
            // specific host, or the "/module_task/page" route. Any other string is treated as a
            // path and appended to a fixed base URL. Example: "/rank" becomes the base URL
            // followed by "/rank".
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 goWebViewPage 方法，返回参数为\n $data")
                    val jsonObject = JSONObject(data.toString())
                    if (jsonObject.has("url")) {
                        val jumpUrl = jsonObject.getString("url")
                        if (jumpUrl.startsWith("http")) {
                            if (jumpUrl.startsWith("https://ykf-webchat.7moor.com")) {//此url是七陌客服，需在自定义webview界面打开
                                val mIntent = Intent(KueRouter.context, CustomerServiceActivity::class.java).apply {
                                    putExtra("url", jumpUrl) //跳转地址
                                    // Shows the activity's bar, since no_bar is false.
                                    putExtra("no_bar", false)
                                }
                                KueRouter.context?.startActivity(mIntent)
                            } else {
                                KueRouter.push("/module_task/page", mapOf("url" to jumpUrl))
                            }
                        } else {
                            KueRouter.push("/module_task/page", mapOf("url" to "https://h5.game.example" + jumpUrl))
                        }
                    }
                } catch (e: Exception) {
                }

            }
        })
        ///////////////////////////////////////////////////////////////////////////
        // 振动
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("vibrate", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                LogUtils.tag("ZmGameTag").d("调用了 vibrate 方法，返回参数为\n $data")
                // The "time" value is a duration in milliseconds, read as a long and passed
                // straight to the vibrator helper.
                val milliseconds = JSONObject(data.toString()).getLong("time")
                RingUtils.startVibrate(milliseconds)
            }
        })
        ///////////////////////////////////////////////////////////////////////////
        //插屏广告
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("showInterScreenAd", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Works like showNormalAdVideo, including the black-config "0" check, but loads a
            // full-screen ad into rootAd and does not track its close. The answer "1" is sent
            // before the ad loads.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                LogUtils.tag("ZmGameTag").d("调用了 showInterScreenAd 方法，返回参数为\n $data")
                try {

                    if (AdConfigManager.hasBlackConfig()) {
                        jsCallback.onResult("0")
                        return
                    }
                    val mCloseDialogBean = gson.fromJson(data.toString(), CloseDialogEntity::class.java)
                    if (mCloseDialogBean.adName.isNullOrEmpty()) {
                        return
                    }
                    if (!AdConfigManager.hasValidScripts(mCloseDialogBean.adName)) {
                        return
                    }
                    AdViewFactory.requestAd(mCloseDialogBean.adName)?.observe(fragment) { adInfo ->
                        if (adInfo != null && adInfo.success) {
                            AdPoolFactory.loadAd(adInfo, rootAd)
                        }
                    }
                    jsCallback.onResult("1")
                } catch (e: Throwable) {
                    LogUtils.tag("showChaPingAd").i("Throwable=${e.printStackTrace()}")
                    jsCallback.onResult("0")
                }
            }
        })
        //===================================================================
        //后退，不是关闭
        webview.registerHandler("backApp", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Outside the dynamic review state, and while isShowDialog allows it, this offers the
            // back dialog. Otherwise two presses within 5000 ms send the user to the home screen,
            // which moves the app to the background without finishing it.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                LogUtils.tag("ZmGameTag").d("调用了 backApp 方法，返回参数为\n $data")
                if (!Constants.DYNAMIC_REVIEW_STATE && isShowDialog()) {
                    showDialog(fragment)
                    return
                } else {
                    val now = System.currentTimeMillis()
                    // Example: a first press at t=0 shows the toast and records 0, and a press at
                    // t=3000 goes home. lastBackPressed is not updated on going home, so another
                    // press before t=5000 also goes home.
                    if (now - lastBackPressed < 5000) {
                        val home = Intent(Intent.ACTION_MAIN)
                        home.addCategory(Intent.CATEGORY_HOME)
                        fragment.startActivity(home)
                    } else {
                        val toast = Toast.makeText(KueRouter.context, "再按一次退出程序", Toast.LENGTH_SHORT)
                        // Shown at the bottom, lifted 300 pixels so it sits above the page's
                        // bottom controls.
                        toast.setGravity(Gravity.BOTTOM, 0, 300)
                        toast.show()
                        lastBackPressed = System.currentTimeMillis()
                    }
                }
            }
        })
        //===================================================================
        //设置判断，webview跳转url白名单
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webview.settings.safeBrowsingEnabled = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebView.setSafeBrowsingWhitelist(listOf("web.game.example"),
                object : ValueCallback<Boolean> {
                    override fun onReceiveValue(value: Boolean?) {

                    }
                }
            )
        }
        //===================================================================
        //存储值
        webview.registerHandler("setValue", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Every value is stored as a string, so valueGet returns it only through its plain-key
            // branch, not through a typed suffix.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 setValue 方法，返回参数为\n $data")
                    val jsonObject = JSONObject(data.toString())
                    val edit = Kue.kue.sp.edit()
                    edit.putString(jsonObject.getString("key"), jsonObject.getString("value"))
                    edit.apply()
                    jsCallback.onResult("1")
                } catch (e: Throwable) {
                    e.printStackTrace()
                    jsCallback.onResult("0")
                }

            }
        })
        //===================================================================
        //获取值
        webview.registerHandler("valueGet", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 valueGet 方法，返回参数为\n $data")
                    // Keys may end in _int, _long, _boolean or _float. The suffix picks the typed
                    // getter and is stripped from the stored key, for example "coins_int" reads
                    // getInt("coins", 0) and gives "0" when missing. A missing plain key gives
                    // "-1", and a stored type that does not match makes the getter throw, which
                    // answers null.
                    val key = JSONObject(data.toString()).getString("key")
                    val result: String = if (key == "SAVE_TOKEN") {
                        TokenHelper.getTokenWithoutBearer(BaseApplication.app)
                    } else {
                        if (key.endsWith("_int")) {
                            // length - 4 removes the four characters of "_int"; the later branches
                            // strip 5, 8 and 6 for "_long", "_boolean" and "_float".
                            Kue.kue.sp.getInt(key.substring(0, key.length - 4), 0).toString()
                        } else if (key.endsWith("_long")) {
                            Kue.kue.sp.getLong(key.substring(0, key.length - 5), 0L).toString()
                        } else if (key.endsWith("_boolean")) {
                            Kue.kue.sp.getBoolean(key.substring(0, key.length - 8), false)
                                .toString()
                        } else if (key.endsWith("_float")) {
                            Kue.kue.sp.getFloat(key.substring(0, key.length - 6), 0f).toString()
                        } else {
                            Kue.kue.sp.getString(key, "-1") ?: "-1"
                        }
                    }
                    jsCallback.onResult(result)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    jsCallback.onResult(null)
                }
            }
        })
        //===================================================================
        //浏览器打开
        webview.registerHandler("jumpBrowser", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                LogUtils.tag("ZmGameTag").d("调用了 jumpBrowser 方法，返回参数为\n $data")
                val jsonObject = JSONObject(data.toString())
                // optString returns an empty string for a missing key, so a missing url and an
                // empty url are both rejected.
                val mUrl = jsonObject.optString("url")
                if (mUrl.length > 0 && jsonObject.has("url")) {
                    val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))
                    KueRouter.context?.startActivity(mIntent)
                }
            }
        })
        ///////////////////////////////////////////////////////////////////////////
        // 动态申请权限
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("requestPermissions", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Asks only for READ_PHONE_STATE, with request code 5, and only when it is not yet
            // granted. "1" is answered at once; the user's choice goes to the activity's
            // permission callback and is not sent back to the page.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 requestPermissions 方法，返回参数为\n $data")
                    if (ContextCompat.checkSelfPermission(BaseActivity.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            BaseActivity.activity,
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            5
                        )
                    }
                    jsCallback.onResult("1")

                } catch (e: Exception) {
                    jsCallback.onResult("0")
                }

            }
        })
        ///////////////////////////////////////////////////////////////////////////
        // 调用手机系统拨打电话
        ///////////////////////////////////////////////////////////////////////////
        webview.registerHandler("callPhone", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                LogUtils.tag("ZmGameTag").d("调用了 callPhone 方法，返回参数为\n $data")
                // Nothing happens when the router has no context.
                KueRouter.context?.let {
                    val permissionsNeeded = arrayOf(Manifest.permission.CALL_PHONE)//需检查的权限
                    // onSuccess checks the grant again through RxPermissions, PermissionChecker
                    // and the rationale flag. Only then, on the main thread, does it parse the
                    // phone number and open the dialer.
                    val rxPermissions = RxPermissions(it)
                    // 权限已授予时打开拨号界面
                    val onSuccess = {
                        LogUtils.tag("callPhone ").d("requestPermission onSuccess")
                        if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {
                            if (PermissionChecker.check(BaseActivity.activity, Manifest.permission.CALL_PHONE)
                                && !rxPermissions.isRevoked(Manifest.permission.CALL_PHONE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(
                                    BaseActivity.activity,
                                    Manifest.permission.CALL_PHONE
                                )
                            ) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    gameJsonObject = JSONObject(data.toString())
                                    val phone = if (gameJsonObject.has("phone")) gameJsonObject.getString("phone") else ""
                                    if (phone.isNotEmpty()) {
                                        // ACTION_DIAL opens the dialer with the number filled in;
                                        // the user still places the call.
                                        val intent = Intent()
                                            .setAction(Intent.ACTION_DIAL)
                                            .setData(Uri.parse("tel:$phone"))
                                        // NEW_TASK is needed because the router's context may not
                                        // be an Activity.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        KueRouter.context?.startActivity(intent)
                                    }
                                    jsCallback.onResult("1")
                                }
                            }
                        }
                    }
                    // Example: when CALL_PHONE is already granted, notGranted is empty and
                    // onSuccess runs without a request.
                    val notGranted = permissionsNeeded.filter { permission -> !rxPermissions.isGranted(permission) }
                    if (notGranted.isEmpty()) {
                        LogUtils.tag("Permissions").d("requestPermission onSuccess")
                        onSuccess()
                    } else {
                        // buffer collects permissionsNeeded.size results, one here, into a single
                        // list so that the loop sees every answer together.
                        rxPermissions.requestEach(*notGranted.toTypedArray())
                            .buffer(permissionsNeeded.size)
                            .subscribeBy(onError = {
                                LogUtils.tag("Permissions").e("requestPermission onError")
                                jsCallback.onResult("0")
                            }) { results ->
                                for (result in results) {
                                    if (!result.granted) {
                                        // The rationale flag separates a plain denial from "never
                                        // ask again"; both cases answer "0".
                                        if (result.shouldShowRequestPermissionRationale) {
                                            for (name in listOf(result.name)) {
                                                LogUtils.tag("callPhone").e("requestPermission onFailure$name")
                                            }
                                            LogUtils.tag("Permissions").e("requestPermission onFailure")
                                        } else {
                                            LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                        }
                                        jsCallback.onResult("0")
                                        return@subscribeBy
                                    }
                                }
                                onSuccess()
                            }
                    }
                }
            }
        })

        //===================================================================
        webview.registerHandler("setScreenImage", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            // Only logs the payload and answers "1"; the payload itself is not used.
            override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    LogUtils.tag("ZmGameTag").d("调用了 setScreenImage 方法，返回参数为\n $data")
                    jsCallback.onResult("1")
                } catch (ex: Throwable) {
                    jsCallback.onResult("0")
                }
            }
        })
    }

    /**
     * Replaces the WebView's chrome client with a wrapper that forwards only onProgressChanged to
     * the given client, so the given client's other callbacks are not called.
     */
    fun registerWebChromeClient(fragment: Fragment, webview: WVJBWebView, webChromeClient: WebChromeClient) {
        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                webChromeClient.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                uploadMessage = filePathCallback
                openImageChooserActivity(fragment, fileChooserParams?.createIntent())
                // Returning true tells the WebView the app has taken the callback and will answer
                // it, which onActivityResult does later.
                return true
            }
        })
    }


}
