// Stand-in for the Printec xPOS framework's logger (the framework is not served): logs to Logcat.
package framework.printec.base

import android.util.Log

class LogTracker(private val tag: String) {
    private var method = ""

    fun method(name: String): LogTracker = apply { method = name }

    fun show(value: Any?) {
        Log.d(tag, "$method: $value")
    }
}
