package service

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/** The main screen's page host ("/main/service"). */
interface OnBottomNavigationSelected : IProvider {
    fun switchFragment(path: String)
    fun getBottomNavigationFragment(path: String): Fragment?
}
