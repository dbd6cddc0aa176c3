/*
 * Wraps a LiveEventBus channel of WxLoginEntity values; post and observe both look the channel up
 * by this object's simple class name, so they share one stream.
 */
package selviria.ad.eventbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import data.WxLoginEntity

object WxLoginEventBus {
    fun observe(owner: LifecycleOwner, observer: Observer<WxLoginEntity>){
        LiveEventBus.get(WxLoginEventBus.javaClass.simpleName, WxLoginEntity::class.java).observe(owner, observer)
    }
    fun post(value: WxLoginEntity){
        LiveEventBus.get(WxLoginEventBus.javaClass.simpleName, WxLoginEntity::class.java).post(value)
    }

}
