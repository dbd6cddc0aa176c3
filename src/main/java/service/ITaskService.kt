package service

import com.alibaba.android.arouter.facade.template.IProvider

interface ITaskService : IProvider {
    fun refresh(fragmentPath: String)
    fun refresh(isForceRefresh: Boolean)
}
