/*
 * Callback that receives start and stop signals, string results, per-process usage reports and
 * package lists.
 */
package selviria.ad.usage

interface UsageCallback {
    fun onStart()
    fun onStop()

    fun onResult(result: String)

    fun reportUsage(
            type: String, pid: Int,
            usageTime: Long,
            foreground: Boolean,
            intervalTime: Long,
            isWallpaperAlive: Boolean,
            extdata: String)

    fun onPackageList(packageList: List<String>)
}
