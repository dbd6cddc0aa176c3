package ad

import ad.repository.AdConfigManager
import ad.repository.AdInfo
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zm.common.BaseApplication
import kotlin.concurrent.thread

/**
 * requestAd always returns a LiveData; its one value is posted to the main thread, and observers
 * added later still receive it.
 */
object AdViewFactory {
    /** The application context of the ad layer. */
    val app: Application get() = BaseApplication.app

    /** Answers [adName]'s position off the main thread, fetching the ad config first when there is none yet. */
    fun requestAd(adName: String): LiveData<AdInfo?>? =
        MutableLiveData<AdInfo?>().also { data -> thread { data.postValue(AdConfigManager.adInfo(adName)) } }
}
