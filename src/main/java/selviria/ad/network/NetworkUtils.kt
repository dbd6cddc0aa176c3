package selviria.ad.network

import android.content.Context
import android.net.ConnectivityManager
import com.zm.common.BaseApplication

object NetworkUtils {
    /**
     * false when there is no active network.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable() =
        (BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
