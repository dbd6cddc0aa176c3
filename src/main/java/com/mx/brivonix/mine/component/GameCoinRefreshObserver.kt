/*
 * A stateless singleton that discards each emitted GameCoinEntity and only calls
 * CoinInfoLiveData.refresh.
 */
package com.mx.brivonix.mine.component

import androidx.lifecycle.Observer
import com.mx.brivonix.mine.model.GameCoinEntity
import livedata.CoinInfoLiveData

object GameCoinRefreshObserver : Observer<GameCoinEntity> {
    override fun onChanged(t: GameCoinEntity) {
        CoinInfoLiveData.refresh()
    }
}
