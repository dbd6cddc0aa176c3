@file:JvmName("RouteTables")

package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProviderGroup
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.mx.brivonix.mine.component.CustomerServiceActivity
import com.mx.brivonix.mine.component.LoginFragment
import com.mx.brivonix.mine.component.TaskFragment
import com.mx.brivonix.mine.component.WebViewPageFragment
import com.mx.brivonix.mine.component.X5WebViewPageFragment
import com.mx.brivonix.mine.component.service.TaskServiceImpl
import com.mx.brivonix.mine.service.MineService
import com.mx.dorvara.MainActivity
import com.mx.dorvara.component.MainFragment
import com.mx.dorvara.component.SplashAdFragment
import com.mx.dorvara.component.SplashFragment
import com.mx.dorvara.service.MainServiceImpl

// The route tables ARouter's annotation processor would generate for the app's @Route classes (app.MyApplication registers them).
private val STRING = TypeKind.STRING.ordinal
/**
 * Parameter kinds are stored as TypeKind ordinals, the form RouteMeta keeps per parameter.
 */
private val BOOLEAN = TypeKind.BOOLEAN.ordinal

/**
 * The group is the first path segment: "/module_task/page" splits to "", "module_task", "page" and
 * gives "module_task". A path without a leading "/" and a segment after it makes the split fail.
 */
private fun meta(type: RouteType, cls: Class<*>, path: String, params: Map<String, Int>? = null) =
    RouteMeta.build(type, cls, path, path.split('/')[1], params, -1, Int.MIN_VALUE)

/**
 * Keys are the interface names that navigation(Class) looks up.
 */
private val services = mapOf(
    "service.OnBottomNavigationSelected" to meta(RouteType.PROVIDER, MainServiceImpl::class.java, "/main/service"),
    "service.IMineService" to meta(RouteType.PROVIDER, MineService::class.java, "/mine/service"),
    "service.ITaskService" to meta(RouteType.PROVIDER, TaskServiceImpl::class.java, "/task/service")
)

/**
 * Services are appended as well, so their paths resolve by path as well as by interface.
 */
private val pages = listOf(
    meta(RouteType.FRAGMENT, MainFragment::class.java, "/app/index"),
    meta(RouteType.FRAGMENT, SplashFragment::class.java, "/app/splash", mapOf("isHotstartBack" to BOOLEAN)),
    meta(RouteType.FRAGMENT, SplashAdFragment::class.java, "/app/splashAd"),
    meta(RouteType.ACTIVITY, MainActivity::class.java, "/main/mainActivity"),
    meta(RouteType.FRAGMENT, LoginFragment::class.java, "/module_mine/index/login"),
    meta(RouteType.ACTIVITY, CustomerServiceActivity::class.java, "/module_mine/index/secrets_hw", mapOf("url" to STRING)),
    meta(RouteType.FRAGMENT, TaskFragment::class.java, "/module_task/index", mapOf("url" to STRING)),
    meta(RouteType.FRAGMENT, WebViewPageFragment::class.java, "/module_task/page",
        mapOf("url" to STRING, "show_toolbar" to BOOLEAN, "title" to STRING)),
    meta(RouteType.FRAGMENT, X5WebViewPageFragment::class.java, "/module_task/x5page",
        mapOf("url" to STRING, "show_toolbar" to BOOLEAN, "title" to STRING))
) + services.values

/** Every group name maps to the one group class holding all routes. */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // Every group name points to the same class, whose loadInto puts all routes whatever group
        // was asked for.
        pages.forEach { routes[it.group] = `ARouter$$Group$$app`::class.java }
    }
}

class `ARouter$$Group$$app` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Keyed by full path; a duplicate path would keep the later entry.
        pages.forEach { atlas[it.path] = it }
    }
}

/** Services by interface name, for ARouter's navigation(Class). */
class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        providers.putAll(services)
    }
}
