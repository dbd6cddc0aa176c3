package repository

import android.os.Handler
import android.os.Looper
import com.google.gson.reflect.TypeToken
import com.zm.common.Kue
import configs.getErrorCode
import configs.getHttp
import configs.gson
import data.SysNotifyEntity
import org.json.JSONObject

object SysNotifyRepository {
    /** Blocks: today's notices, or null when the server fails. */
    fun getSysNotifyList(): List<SysNotifyEntity>? {
        // synch makes this call block, so it must not run on the main thread.
        val response = Kue.kue.getHttp().post {
            url = "/common/notify/list"
            synch = true
        } ?: return null
        // Any non-zero server code counts as failure.
        if (response.getErrorCode() != 0) return null
        // The TypeToken keeps the list's element type, which a plain class literal would lose to
        // erasure.
        return gson.fromJson(response.data, object : TypeToken<List<SysNotifyEntity>>() {}.type)
    }

    fun reportNotifyClick(id: Int?, showId: Int?, adType: Int?) {
        Kue.kue.getHttp().post {
            url = "/common/notify/click"
            // Nothing is read from the response.
            data = mapOf("id" to id, "show_id" to showId, "ad_type" to adType)
        }
    }

    /** Claims a notice's reward; [callback] gets the awarded amount (null on failure) on the main thread. */
    fun receiveNotifyReward(notifyId: Int, notifyShowId: Int, coin: Int = 0, callback: (Int?) -> Unit) {
        // The handler is bound to the main looper, whichever thread calls this.
        val main = Handler(Looper.getMainLooper())
        Kue.kue.getHttp().post {
            url = "/common/notify/reward"
            // coin is sent only when it is positive.
            data = mapOf("notify_id" to notifyId, "show_id" to notifyShowId) + (if (coin > 0) mapOf("coin" to coin) else mapOf())
            then {
                // A success without an amount gives 0, not null.
                val amount = if (it.getErrorCode() == 0) JSONObject(it.data ?: "{}").optInt("amount") else null
                main.post { callback(amount) }
            }
            catch {
                main.post { callback(null) }
            }
        }
    }
}
