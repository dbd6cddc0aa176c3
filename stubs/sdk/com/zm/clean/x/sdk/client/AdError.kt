// Stand-in for the aggregation ad SDK's AdError: an error code and message.
package com.zm.clean.x.sdk.client

class AdError(val errorCode: Int, val errorMessage: String?)
