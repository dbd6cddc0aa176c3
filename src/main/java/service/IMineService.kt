package service

import com.alibaba.android.arouter.facade.template.IProvider

/** The mine module's account service at "/mine/service". */
interface IMineService : IProvider {
    /** Blocks: logs in a tourist user; true when its token and user are stored. */
    fun initUserTemp(): Boolean

    fun wechatLogin()

    fun wechatBind(data: String)
}
