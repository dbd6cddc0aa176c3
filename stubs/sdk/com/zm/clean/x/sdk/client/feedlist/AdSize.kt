// Stand-in for the aggregation ad SDK's feed ad size (layout width/height of the ad view).
package com.zm.clean.x.sdk.client.feedlist

class AdSize(val width: Int, val height: Int)
