/*
 * Wraps one LiveEventBus channel of Boolean values, keyed by this object's simple class name, so
 * posters and lifecycle-bound observers share the same channel.
 */
package selviria.ad.eventbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object BooleanEventBus {
    fun observe(owner: LifecycleOwner, observer: Observer<Boolean>){
        LiveEventBus.get(BooleanEventBus.javaClass.simpleName, Boolean::class.java).observe(owner, observer)
    }
    fun post(value: Boolean){
        LiveEventBus.get(BooleanEventBus.javaClass.simpleName, Boolean::class.java).post(value)
    }

}
