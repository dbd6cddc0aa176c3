package com.mx.brivonix.mine.component

import androidx.lifecycle.Observer
import com.mx.brivonix.mine.model.GameCoinEntity
import livedata.CoinInfoLiveData

/**
 * A stateless singleton that ignores the emitted entity and only calls CoinInfoLiveData.refresh.
 */
object JumpCoinRefreshObserver : Observer<GameCoinEntity> {
    override fun onChanged(t: GameCoinEntity) {
        CoinInfoLiveData.refresh()
    }
}
