package livedata

import androidx.lifecycle.MutableLiveData
import com.zm.common.Kue
import configs.get
import configs.getHttp
import data.CoinInfo
import data.UserInfoEntity
import kotlin.concurrent.thread

/** The user's coins and money, fetched again from the server after any coin change. */
object CoinInfoLiveData : MutableLiveData<CoinInfo>() {
    fun refresh() {
        // The request blocks, so it runs on a new thread. On failure or empty data nothing is
        // posted and the old value stays.
        thread {
            Kue.kue.getHttp().post {
                url = "/user"
                synch = true
            }?.get(UserInfoEntity::class.java)?.let { user ->
                postValue(CoinInfo().apply { coin = user.coin; money = user.balance })
            }
        }
    }
}
