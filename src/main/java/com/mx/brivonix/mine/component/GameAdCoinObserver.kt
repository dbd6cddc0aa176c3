package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.mx.brivonix.mine.model.GameCoinEntity
import com.mx.brivonix.mine.viewmodel.GameViewModel
import livedata.CoinInfoLiveData
import wendu.webviewjavascriptbridge.WVJBWebView

class GameAdCoinObserver(
    private val fragment: Fragment,
    private val viewModel: Lazy<GameViewModel>,
    private val webview: WVJBWebView
) : Observer<GameCoinEntity> {

    /**
     * Unlike the failure path in GameResultHandler, this passes the emitted entity to the dialog,
     * then calls CoinInfoLiveData.refresh.
     */
    override fun onChanged(t: GameCoinEntity) {
        WVJBWebViewHelper.showGameAdDialog(fragment, t, viewModel.value, webview)
        CoinInfoLiveData.refresh()
    }
}
