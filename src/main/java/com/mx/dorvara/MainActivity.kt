package com.mx.dorvara

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import selviria.ad.hotstart.HotStartBridge

/** Hosts the page (fragment) stack, starting at the splash page. */
@Route(path = "/main/mainActivity")
class MainActivity : BaseActivity(), HotStartBridge {
    override val containerId = R.id.flContainer
    private var intentTask: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Held for the hot-start bridge, which takes it once through consumeIntentTask.
        intentTask = intent
        // A recreated activity does not push the splash page again.
        if (savedInstanceState == null) router.push("/app/splash")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Updates getIntent() as well as the pending task.
        setIntent(intent)
        intentTask = intent
    }

    /**
     * Hands out the pending intent and clears it, so each one is taken at most once. Null when
     * none is pending.
     */
    override fun consumeIntentTask() = intentTask.also { intentTask = null }
}
