package livedata

import androidx.lifecycle.MutableLiveData
import data.ShoesRewardEntity

/** One-shot shoe-bonus reward event; the page that shows it clears it with postValue(null). */
object ShoesRewardLiveData : MutableLiveData<ShoesRewardEntity>()
