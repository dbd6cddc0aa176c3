/*
 * Serializable wrapper so a list of FeedBackMessageEntity can be passed as one object.
 */
package com.mx.brivonix.mine.model

import java.io.Serializable

data class FeedBackListEntity(val list: ArrayList<FeedBackMessageEntity>):Serializable
