package selviria.ad.remote

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** AIDL-style remote interface; RemoteInterfaceBase is its local Binder stub. */
interface RemoteInterface : IInterface {
    abstract class RemoteInterfaceBase : Binder(), RemoteInterface {
        init {
            attachInterface(this, RemoteInterface::class.java.name)
        }

        override fun asBinder(): IBinder = this
    }
}
