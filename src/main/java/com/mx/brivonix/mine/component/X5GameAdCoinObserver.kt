/*
 * Reacts to each game coin result by showing the game ad dialog for that result, with the
 * fragment, the lazily resolved view model and the web view. It then refreshes the shared coin
 * info so balances update.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.mx.brivonix.mine.model.GameCoinEntity
import com.mx.brivonix.mine.viewmodel.GameViewModel
import livedata.CoinInfoLiveData

class X5GameAdCoinObserver(
    val fragment: Fragment,
    val viewModel: Lazy<GameViewModel>,
    val webview: ZmX5WebView
) : Observer<GameCoinEntity> {

    override fun onChanged(it: GameCoinEntity) {
        ZmX5WebViewHelper.showGameAdDialog(
            fragment,
            coinEntity = it,
            viewModel = viewModel.value,
            webview = webview
        )
        CoinInfoLiveData.refresh()
    }


}
