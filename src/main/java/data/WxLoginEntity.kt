/*
 * Carries a login reply: a status code, a message, openId and unionId, and the user fields nested
 * under data.
 */
package data

class WxLoginEntity(
    val code: Int? = 0,
    val msg: String? = "",
    val openId: String,
    val unionId: String,
    val data: WxUserEntity,
) {
    class WxUserEntity(
        val head_img: String? = "",
        val token: String? = "",
        val wx: String? = "",
        val phone: String? = "",
        val name: String? = "",
        val id: Int? = 0
    )
}
