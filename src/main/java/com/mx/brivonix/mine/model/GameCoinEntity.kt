/*
 * Holds a single integer coin value with no default, so callers must supply it.
 */
package com.mx.brivonix.mine.model

data class GameCoinEntity(val coin:Int)
