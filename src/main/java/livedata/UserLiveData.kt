package livedata

import androidx.lifecycle.MutableLiveData

/** Fires when a user has logged in. */
object UserLiveData : MutableLiveData<Int>()
