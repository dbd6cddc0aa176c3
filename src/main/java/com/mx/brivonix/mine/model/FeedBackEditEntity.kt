/*
 * Serializable holder pairing an image URL and path with an integer action, all mutable.
 */
package com.mx.brivonix.mine.model

import java.io.Serializable

data class FeedBackEditEntity(var imgUrl: String, var imgpath: String, var action: Int):Serializable
