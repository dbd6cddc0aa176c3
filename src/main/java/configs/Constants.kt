/*
 * Holds one Gson instance, created on first use and shared through configs.gson.
 */
package configs

import com.google.gson.Gson

val gson:Gson by lazy { Gson() }
