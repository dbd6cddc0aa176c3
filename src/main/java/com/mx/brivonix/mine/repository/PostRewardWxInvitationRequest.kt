/*
 * Builds the request that submits an invitation code together with the app version name and
 * Constants.QID, with synch set and no then or catch callback attached here.
 */
package com.mx.brivonix.mine.repository

import com.zm.common.repository.http.okhttp.KueOkHttp.RequestWrapper
import configs.Constants
import selviria.ad.util.VersionUtils

/**
 * 提交邀请码 - 请求
 */
class PostRewardWxInvitationRequest(private val invitationCode: String) :
    (RequestWrapper) -> Unit {
    override fun invoke(wrapper: RequestWrapper) {
        wrapper.apply {
            url = "/userInvitation/invitationOtherUser"
            synch = true
            data = mapOf(
                "ver" to VersionUtils.getVersionName(),
                "qid" to Constants.QID,
                "invitation_code" to invitationCode
            )
        }
    }
}
