package data

/**
 * Gson can leave a missing img as null despite the non-null type.
 */
class ShoesRewardEntity(val success: Boolean, val amount: Int, val level: Int, val img: String)
