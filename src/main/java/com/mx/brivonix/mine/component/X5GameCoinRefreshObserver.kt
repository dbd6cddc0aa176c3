/*
 * Refreshes the shared coin info on every game coin emission and ignores the entity's contents.
 */
package com.mx.brivonix.mine.component

import androidx.lifecycle.Observer
import com.mx.brivonix.mine.model.GameCoinEntity
import livedata.CoinInfoLiveData

/**
 * LiveData rejects one observer instance added to the same source under two different lifecycle
 * owners.
 */
object X5GameCoinRefreshObserver : Observer<GameCoinEntity> {

    override fun onChanged(it: GameCoinEntity) {
        CoinInfoLiveData.refresh()
    }


}
