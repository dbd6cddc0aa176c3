// Stand-in for the closed "realization" SDK's ReaSDK: it only keeps the channel id (qid) the app hands it.
package com.android.sdk.realization

object ReaSDK {
    @Volatile
    private var qid: String? = null

    @JvmStatic
    fun reSetQid(qid: String) {
        this.qid = qid
    }
}
