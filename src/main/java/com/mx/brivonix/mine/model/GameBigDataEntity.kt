/*
 * Pairs a port string with a data string, both empty when not given.
 */
package com.mx.brivonix.mine.model

data class GameBigDataEntity(val port: String = "", val data: String = "")
