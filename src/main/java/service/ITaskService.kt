package service

import com.alibaba.android.arouter.facade.template.IProvider

interface ITaskService : IProvider {
    fun refresh(fragmetPath: String)
    fun refresh(isForceRefresh: Boolean)
}
