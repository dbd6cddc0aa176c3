/*
 * Holds a user's profile, balance and login state as one value that Room stores in the user_info
 * table and Gson fills from JSON. Equality and hashing are written by hand over every constructor
 * property, so instances that match field by field act as the same key in sets and maps.
 */
package data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson maps the JSON keys given in SerializedName onto these properties, so "avatar" fills
 * head_img and "is_real" fills member; Room uses id as each row's primary key.
 */
@Entity(tableName = "user_info")
data class UserInfoEntity(
    @SerializedName("avatar")
    var head_img: String? = "",
    val balance: Float = 0f,
    val coin: Int = 0,
    val deleted: Int = 0,
    @PrimaryKey
    var id: Int = 0,
    @SerializedName("invitation_code")
    var inviteCode: String? = "",
    @SerializedName("is_real")
    var member: Int = 0,
    @SerializedName("nick_name") var user_name: String = "",
    @SerializedName("phone")
    var bingPhone: String? = "",
    var token: String = "",
    @SerializedName("wx")
    var bingWx: String? = "",

    var loginType: Int = 0,
    // 是否需要绑定手机号
    var need_bind_phone: Boolean = false,
    var online: Int = 1,
    //是否已注销自己的账号
    var isDelete: Boolean = false,
    val withdraw_openid: String? = ""
) : BaseEntity(), Serializable {

    /**
     * Prints every property except loginType and withdraw_openid, so two values that differ only
     * in those print alike but are not equal.
     */
    override fun toString(): String {
        return "UserInfoEntity(head_img=$head_img, balance=$balance, coin=$coin, deleted=$deleted, id=$id, inviteCode=$inviteCode, member=$member, user_name='$user_name', bingPhone=$bingPhone, token='$token', bingWx=$bingWx, need_bind_phone=$need_bind_phone, online=$online, isDelete=$isDelete)"
    }

    /**
     * Compares all 16 constructor properties; two null strings count as equal, and balance goes
     * through compareTo rather than ==.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfoEntity) return false
        return head_img == other.head_img && balance.compareTo(other.balance) == 0 && coin == other.coin && deleted == other.deleted && id == other.id && inviteCode == other.inviteCode && member == other.member && user_name == other.user_name && bingPhone == other.bingPhone && token == other.token && bingWx == other.bingWx && loginType == other.loginType && need_bind_phone == other.need_bind_phone && online == other.online && isDelete == other.isDelete && withdraw_openid == other.withdraw_openid
    }

    /**
     * Folds the same 16 properties as equals in a multiply-by-31 chain, with null strings giving 0
     * and booleans 1 or 0, so equal values hash alike.
     */
    override fun hashCode(): Int {
        var result = head_img?.hashCode() ?: 0
        result = 31 * result + balance.hashCode()
        result = 31 * result + coin
        result = 31 * result + deleted
        result = 31 * result + id
        result = 31 * result + (inviteCode?.hashCode() ?: 0)
        result = 31 * result + member
        result = 31 * result + user_name.hashCode()
        result = 31 * result + (bingPhone?.hashCode() ?: 0)
        result = 31 * result + token.hashCode()
        result = 31 * result + (bingWx?.hashCode() ?: 0)
        result = 31 * result + loginType
        result = 31 * result + (if (need_bind_phone) 1 else 0)
        result = 31 * result + online
        result = 31 * result + (if (isDelete) 1 else 0)
        result = 31 * result + (withdraw_openid?.hashCode() ?: 0)
        return result
    }
}
