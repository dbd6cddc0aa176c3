package com.mx.dorvara.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mx.brivonix.mine.repository.GetUserInfoRequest
import com.mx.dorvara.repository.MainRepository
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.TokenHelper
import configs.getHttp
import data.UserInfoEntity

class MainViewModel : ViewModel() {
    /**
     * Mutable inside, exposed read-only through userInfoResult.
     */
    private val userInfo = MutableLiveData<UserInfoEntity?>()

    /** The start's background calls: token refresh (when signed in) and the push client id upload. */
    fun initData() {
        // Token refresh runs only when a token is stored. The client id upload always runs.
        if (TokenHelper.getToken(BaseApplication.app).isNotEmpty()) MainRepository.getToken()
        MainRepository.uploadCID()
    }

    fun userInfoResult(): LiveData<UserInfoEntity?> = userInfo

    fun loadUserInfo() {
        Kue.kue.getHttp().post(GetUserInfoRequest(userInfo))
    }
}
