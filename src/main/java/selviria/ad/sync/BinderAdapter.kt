/*
 * Base for RemoteInterface stubs that exposes asBinder() as a binder property.
 */
package selviria.ad.sync

import android.os.IBinder
import selviria.ad.remote.RemoteInterface

abstract class BinderAdapter :RemoteInterface.RemoteInterfaceBase(){
    val binder:IBinder
        get() = asBinder()
}
