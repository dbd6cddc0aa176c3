package com.mx.dorvara.data

/** One bottom-navigation tab: its title, route and icon. */
data class NavTabEntity(val name: String?, val path: String?, val icon: String?)
