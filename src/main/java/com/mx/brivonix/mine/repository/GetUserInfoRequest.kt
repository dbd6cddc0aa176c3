/*
 * Configures a request to the user endpoint and publishes its outcome through the given LiveData:
 * the parsed user entity from then, or null from the catch callback.
 */
package com.mx.brivonix.mine.repository

import androidx.lifecycle.MutableLiveData
import com.zm.common.repository.http.okhttp.KueOkHttp.RequestWrapper
import configs.get
import data.UserInfoEntity

/**
 * get user info
 */
class GetUserInfoRequest(private val liveData: MutableLiveData<UserInfoEntity?>) :
    (RequestWrapper) -> Unit {
    override fun invoke(wrapper: RequestWrapper) {
        wrapper.apply {
            baseURL = "https://api.example"
            url = "/user"
            then {
                // postValue lets this callback publish without being on the main thread.
                liveData.postValue(get(it, UserInfoEntity::class.java))
            }
            catch {
                liveData.postValue(null)
            }
        }
    }
}
