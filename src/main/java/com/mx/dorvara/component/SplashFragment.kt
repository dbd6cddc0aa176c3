/*
 * Shows the splash screen and decides where the app goes next. On first visibility it makes sure a
 * device identifier exists, registering the device if needed, and starts the app session. It then
 * sets a listener that refreshes ad config when the qid changes, and gets a user either by
 * creating a temporary one when no token is stored or by loading user info through the view model.
 * Once that finishes, jumpNext opens the main page or the splash ad route. On a hot start it
 * instead goes back and forwards any pending intent over the event bus.
 */
package com.mx.dorvara.component

import ad.repository.AdConfigManager

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.SysNotifyReceiver

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.sdk.realization.ReaSDK
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.dorvara.R
import com.mx.dorvara.viewmodule.MainViewModel
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.router.KueRouter
import com.zm.common.util.AndroidExecutor
import com.zm.common.util.LogUtils

import configs.APP_MAIN
import configs.Constants
import configs.TokenHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import selviria.ad.device.DeviceManager
import selviria.ad.hotstart.HotStartBridge

import service.IMineService

@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {

    /**
     * Injected by the router; true when the splash is shown on return from background, which makes
     * jumpNext go back instead of replacing the page.
     */
    @JvmField
    @Autowired
    var isHotstartBack = false

    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    private val executor: AndroidExecutor by lazy {
        AndroidExecutor()
    }


    override
            fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override
            fun onDestroyView() {
        super.onDestroyView()
        // Drops the observer added in jumpFragment so init is not called once the view is
        // destroyed.
        viewModel.userInfoResult().removeObservers(this)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SplashFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SplashFragment")
    }


    private fun initView() {
        viewModel.initData()
        // With a UDI already known, startApp is skipped if Constants.isStartApp is set, and
        // navigation continues right away.
        if (Constants.UDI.isNotEmpty()) {
            LogUtils.debug("UdiTag", "成功获取udi，udi=${Constants.UDI}，接下来执行startapp")
            if (!Constants.isStartApp) {
                DeviceManager.startApp()
            }
            jumpFragment()
        } else {
            LogUtils.debug(
                    "UdiTag",
                    "没获取到udi，udi=${Constants.UDI}，接下来执行regist_device去获取udi"
            )
            // Otherwise the device is registered first; the callback switches to the main thread
            // because it goes on to navigate or show a toast.
            DeviceManager.registerDevice(object : DeviceManager.UdiCallback {
                override fun onUDIReceive() {
                    GlobalScope.launch(Dispatchers.Main) {
                        LogUtils.debug("UdiTag", "udi=${Constants.UDI}，接下来执行startapp")
                        if (!Constants.isStartApp) {
                            DeviceManager.startApp()
                        }
                        // Registration can still leave UDI empty, in which case the user stays on
                        // the splash with a toast.
                        if (Constants.UDI.isNotEmpty()) {
                            jumpFragment()
                        } else {
                            toast("初始化设备信息失败，请稍后再试！")
                        }
                    }
                }

            })
        }
    }

    internal fun jumpFragment() {

        DeviceManager.setQidUpdateListener(object : DeviceManager.QidUpdateCallback {
            override fun onQIDUpdate(updated: Boolean, qidMap: Map<String, String>) {
                val qid = qidMap.get("qid")
                LogUtils.tag("DeviceTag")
                        .d("result= $qidMap,update=$updated}")

                // Only a non-empty qid reported as updated resets the SDK qid and reloads ad
                // config in the background.
                if (!qid.isNullOrEmpty() && updated) {
                    //显示传qid
                    ReaSDK.reSetQid(qid)
                    GlobalScope.launch {
                        AdConfigManager.config()
                    }
                }
            }

        })
        KueRouter.init("/mine/service")
        AdConfigManager.preLoadSSPConfig("in_kaiping")
        // No stored token means no user yet: a temporary user is created off the main thread, and
        // the result is passed to executor before init or the toast runs.
        if (TokenHelper.getToken(BaseApplication.app).isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                if ((KueRouter.service("/mine/service") as IMineService).initUserTemp()) {
                    executor.execute {
                        init()
                    }
                } else {
                    executor.execute {
                        toast("初始化用户信息失败，请稍后再试！")
                    }
                }
            }

        } else {
            // With a token, init runs on each userInfoResult emission whatever its content, after
            // loadUserInfo starts the request.
            viewModel.userInfoResult().observe(this, Observer {
                init()
            })
            viewModel.loadUserInfo()
        }
    }


    private fun init() {


        jumpNext(SysNotifyReceiver.routerPush)
    }


    private fun jumpNext(path: String) {
        LogUtils.tag("startTrack").i("SplashFragment jumpNext")
        if (isHotstartBack) {
            // Review state or a pending push path skips the splash ad. For example, a hot start
            // with path "" and review off goes back and pushes /app/splashAd with isHotstartBack
            // true.
            if (Constants.DYNAMIC_REVIEW_STATE || path.isNotEmpty()) {
                router.back()
                postIntentTask()

            } else {
                router.back()
                router.push(
                    "/app/splashAd", mapOf(
                        "isHotstartBack" to true
                    )
                )
                LogUtils.tag("HotStartTag")
                        .d("isnot HW_STATE")
            }
        } else {
            if (Constants.DYNAMIC_REVIEW_STATE || path.isNotEmpty()) {
                router.replace(APP_MAIN)
            } else {
                router.replace(
                    "/app/splashAd"
                )
            }
        }
    }
    private fun postIntentTask(){
        activity?.let {
            if (it is HotStartBridge){
                val intent=it.consumeIntentTask()
                LogUtils.tag("startTrack").i("SplashFragment postIntentTask intent=${intent==null}")
                // Returns when the activity holds no pending intent; otherwise the intent is
                // posted on the PUSHGO channel.
                intent?:return
                LiveEventBus.get<Intent>("PUSHGO").post(intent)
            }else{
                return
            }
        }?:return
    }
}
