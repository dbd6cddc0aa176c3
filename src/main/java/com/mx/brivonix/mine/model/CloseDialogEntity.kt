/*
 * Holds four nullable fields that default to an empty string or 0 when omitted.
 */
package com.mx.brivonix.mine.model

data class CloseDialogEntity(val callBack: String? = "",
                             val video_pos: String? = "",
                             val transId: Int? = 0,
                             val adName: String? = "")
