package com.mx.dorvara.component

import ad.AdPoolFactory
import ad.AdViewFactory
import ad.repository.AdInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.dorvara.R
import com.zm.common.BaseFragment
import configs.APP_MAIN
import selviria.ad.base.BaseAd

/** The opening (in_kaiping) ad; when it is closed or fails, main, or back to the existing stack on a hot start. */
@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {
    /**
     * Close, the error listener and a failed request can each call leave(). Only the first call
     * navigates.
     */
    private var left = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_splash_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val box = view.findViewById<ViewGroup>(R.id.flSplashAd)
        // No request at all means no ad: leave at once.
        val request: LiveData<AdInfo?> = AdViewFactory.requestAd("in_kaiping") ?: return leave()
        request.observe(viewLifecycleOwner, object : Observer<AdInfo?> {
            override fun onChanged(info: AdInfo?) {
                // Only the first answer is used.
                request.removeObserver(this)
                // Failed info gives no ad, so the elvis below leaves at once.
                val ad = if (info != null && info.success) AdPoolFactory.loadAd(info, box) else null
                // Callbacks may come off the UI thread, so leave runs on it. Once detached,
                // activity is null and nothing runs.
                val onMain: () -> Unit = { activity?.runOnUiThread { leave() } }
                (ad as? BaseAd)?.errorListener = onMain
                ad?.onAdClose(onMain) ?: leave()
            }
        })
    }

    private fun leave() {
        if (left || !isAdded) return
        left = true
        // On a hot start, back removes this page and shows the one below. Otherwise main takes
        // this page's place.
        if (arguments?.getBoolean("isHotstartBack") == true) router.back() else router.replace(APP_MAIN)
    }
}
