package utils.download.install

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/** 自动安装服务: taps through the system package installer's screens. */
class AutoInstallService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val root = rootInActiveWindow ?: return
        if (root.packageName?.contains("packageinstaller") != true) return
        for (label in LABELS) {
            root.findAccessibilityNodeInfosByText(label).firstOrNull { it.isClickable && it.isEnabled }?.let {
                it.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                return
            }
        }
    }

    override fun onInterrupt() {}

    companion object {
        private val LABELS = listOf("安装", "下一步", "完成", "Install", "Next", "Done")
    }
}
