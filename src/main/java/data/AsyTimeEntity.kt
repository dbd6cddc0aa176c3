package data

/** Asynchronous-sending rules for one device brand. */
data class AsyTimeEntity(val device_brand: String?, val start_time: String?, val end_time: String?, val interval: Int?)
