package livedata

import androidx.lifecycle.MutableLiveData

/** The review-switch result (true = review mode), from the Application to StartActivity. */
object IsHwLiveData : MutableLiveData<Boolean>()
