/*
 * Typed extras are read from an Intent in a way that works across Android versions. Each function
 * returns null when the key is absent. From API 33 it calls the class-typed getter, and on older
 * versions it uses the deprecated untyped getter followed by a safe cast.
 */
package framework.printec.base.extension

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import java.io.Serializable

fun <T : Serializable> Intent.getSerializableData(key: String, className: Class<T>): T? {
    return if (this.hasExtra(key)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getSerializableExtra(key, className)
        } else {
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            this.getSerializableExtra(key) as? T
        }
    } else null
}

fun <T : Parcelable> Intent.getParcelableData(key: String, className: Class<T>): T? {
    return if (this.hasExtra(key)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getParcelableExtra(key, className)
        } else {
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            this.getParcelableExtra<Parcelable>(key) as? T
        }
    } else null
}
