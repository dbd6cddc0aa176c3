/*
 * Observer of GameCoinEntity emissions that turns each one into the jump ad dialog, built from the
 * fragment, the GameViewModel and the web view; the Lazy view model is read only when an entity
 * arrives.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.mx.brivonix.mine.model.GameCoinEntity
import com.mx.brivonix.mine.viewmodel.GameViewModel
import livedata.CoinInfoLiveData
import wendu.webviewjavascriptbridge.WVJBWebView

class JumpAdCoinObserver(
    private val fragment: Fragment,
    private val viewModel: Lazy<GameViewModel>,
    private val webview: WVJBWebView
) : Observer<GameCoinEntity> {

    /**
     * For each emitted entity, this opens the jump ad dialog first and then calls
     * CoinInfoLiveData.refresh.
     */
    override fun onChanged(t: GameCoinEntity) {
        WVJBWebViewHelper.showJumpAdDialog(
            fragment,
            t,
            viewModel.value,
            webview
        )
        CoinInfoLiveData.refresh()
    }
}
