package com.mx.dorvara

import android.text.TextUtils
import app.MyApplication
import com.agile.frame.utils.GsonUtils
import com.mx.dorvara.data.HwStateEntity
import com.zm.common.Kue
import configs.Constants
import configs.getHttp
import configs.getSp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livedata.IsHwLiveData
import selviria.ad.json.JsonParser

class MainApplication : MyApplication() {


    override fun onCreate() {
        super.onCreate()
        // With the flavor flag set, startup is gated on the remote switch and only runs in the
        // main process; otherwise init runs at once in every process.
        if(Constants.FLAVOR_IS_KING){
            if (isMainProcess()){
                initKing()
            }
        }else{
            init()
        }
    }


    private fun initKing() {
        val currentTimeMillis = System.currentTimeMillis()
        //开关状态缓存20分钟，过期后重新请求
        val duration = 20 * 60 * 1000L
        val lastTime = Kue.kue.getSp().getLong("lastTime", 0)
        // The switch is fetched at most once per 20 minutes (1,200,000 ms); inside that window the
        // cached entity is reused. A lastTime of 0 always forces a fetch.
        if (currentTimeMillis - lastTime >= duration) {
            CoroutineScope(Dispatchers.Default).launch {
                val response = Kue.kue.getHttp().post {
                    url = "/common/huawei/switchStatus"
                    synch = true }
                // Results are handled on the main dispatcher so preference writes and init run on
                // the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    if (response != null) {
                        val hwStateEntity = JsonParser.parse(response.data, HwStateEntity::class.java)
                        val edit = Kue.kue.getSp().edit()
                        edit.putString("hw_state_entity", GsonUtils.gson.toJson(hwStateEntity))
                        edit.apply()
                        // State 1 marks review mode: init waits for the agreement unless it was
                        // already accepted, in which case it runs now. Any other state initialises
                        // immediately.
                        if (hwStateEntity.state == 1) {
                            IsHwLiveData.postValue(true)
                            //已经同意了隐私协议，就不等开关回来了，直接初始化
                            val isShowedUserAgreement = Kue.kue.getSp()
                                .getBoolean("isShowedUserAgreement", false)
                            if (isShowedUserAgreement){
                                init()
                            }
                        } else {
                            IsHwLiveData.postValue(false)
                            init()
                        }
                        // lastTime is stored only after a successful response, so a failed request
                        // retries on the next launch.
                        val editTime = Kue.kue.getSp().edit()
                        editTime.putLong("lastTime", System.currentTimeMillis())
                        editTime.apply()
                    }else{
                        // A null response is treated like state 1, so a failed request never skips
                        // the agreement gate.
                        IsHwLiveData.postValue(true)
                        //已经同意了隐私协议，就不等开关回来了，直接初始化
                        val isShowedUserAgreement = Kue.kue.getSp()
                            .getBoolean("isShowedUserAgreement", false)
                        if (isShowedUserAgreement){
                            init()
                        }
                    }

                }


            }
        } else {
            val hwStateEntityStr = Kue.kue.getSp().getString("hw_state_entity", "")
            if (!TextUtils.isEmpty(hwStateEntityStr)){
                val hwStateEntity = GsonUtils.gson.fromJson(hwStateEntityStr, HwStateEntity::class.java)
                if (hwStateEntity!=null){
                    if (hwStateEntity.state == 1) {
                        IsHwLiveData.postValue(true)
                        //已经同意了隐私协议，就不等开关回来了，直接初始化
                        val isShowedUserAgreement = Kue.kue.getSp()
                            .getBoolean("isShowedUserAgreement", false)
                        if (isShowedUserAgreement){
                            init()
                        }
                    } else {
                        IsHwLiveData.postValue(false)
                        init()
                    }
                }else{
                    // A cached entity that reads as null ("null") also falls back to the
                    // review-mode path.
                    IsHwLiveData.postValue(true)
                    //已经同意了隐私协议，就不等开关回来了，直接初始化
                    val isShowedUserAgreement = Kue.kue.getSp()
                        .getBoolean("isShowedUserAgreement", false)
                    if (isShowedUserAgreement){
                        init()
                    }
                }

            }else{
                IsHwLiveData.postValue(true)
                //已经同意了隐私协议，就不等开关回来了，直接初始化
                val isShowedUserAgreement = Kue.kue.getSp()
                    .getBoolean("isShowedUserAgreement", false)
                if (isShowedUserAgreement){
                    init()
                }
            }


        }
    }


}
