/*
 * Serializable message record where type is required and the three other fields default to empty
 * strings.
 */
package com.mx.brivonix.mine.model

import java.io.Serializable

data class FeedBackMessageEntity(var content: String="" , var img_url: String="", var created_at: String="", val type:String):Serializable
