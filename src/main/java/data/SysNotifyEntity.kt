/*
 * Describes one system notice: its display window times, image, link, coin and ad type, which feed
 * the alarm scheduling.
 */
package data

data class SysNotifyEntity(
    var background_img: String?,
    val id: Int?,
    var show_end_time: String?,
    val show_id: Int?,
    var show_start_time: String?,
    val h5_url: String?,

    val coin: Int?,
    val ad_type: Int?
):BaseEntity()
