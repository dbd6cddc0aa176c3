package data

import androidx.room.Ignore

/** The server's code and message carried next to a parsed entity; not stored by Room. */
open class BaseEntity {
    /**
     * Keeps Room from making columns for these server-side fields.
     */
    @Ignore
    var errorCode: Int = 0

    @Ignore
    var errorMessage: String? = null
}
