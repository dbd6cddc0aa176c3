package com.mx.brivonix.mine.model

/** Data for the share poster: the user's invitation code, its invite link and QR image. */
data class ShareQrcodeEntity(val invitation_code: String?, val url: String?, val qrcode: String?)
