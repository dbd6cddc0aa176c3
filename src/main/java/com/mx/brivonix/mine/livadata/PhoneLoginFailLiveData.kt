/*
 * One shared Boolean LiveData; the private constructor leaves instance as the only way to reach
 * it.
 */
package com.mx.brivonix.mine.livadata

import androidx.lifecycle.MutableLiveData

class PhoneLoginFailLiveData private constructor() : MutableLiveData<Boolean>() {
    companion object {
        @JvmField
        val instance = PhoneLoginFailLiveData()
    }
}
