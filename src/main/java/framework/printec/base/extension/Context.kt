/*
 * Extension functions let any Context or Resources read raw resources and local files, check
 * installed packages, inspect the active network and NFC state, open NFC settings and load
 * drawables or app icons. The network helpers all start from getConnectionCapabilities, which
 * reads the active network, so a missing network gives false, "NO_CONNECTION" or null. Lookups
 * that can throw catch the exception and return false or null, and the drawable and icon lookups
 * also log it through LogTracker.
 */
package framework.printec.base.extension

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.nfc.NfcManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.annotation.ColorRes
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import framework.printec.base.LogTracker
import java.io.File

fun Context.getResColor(@ColorRes resId: Int): Int {
    return getColor(resId)
}

fun Context.readRawFile(@RawRes rawRes: Int): String = resources.readRawFile(rawRes)

fun Context.readLocalFile(
    folderPath: File = filesDir,
    fileName: String
): File? {
    // file name with ext
    LogTracker("framework.printec.base").method("Context::readLocalFile").show(filesDir)
    // Filters the folder's entries by exact name (extension included) and returns the first match,
    // or null if nothing matches or listFiles returns null.
    return folderPath.listFiles { dir, name ->
        LogTracker("framework.printec.base").method("Context::listFiles").show(name)
        name == fileName
    }?.firstOrNull()
}

/**
 * The use block closes the reader and the raw stream even if readText throws.
 */
fun Resources.readRawFile(@RawRes rawRes: Int): String =
    openRawResource(rawRes).bufferedReader().use { it.readText() }

fun Context.isAppInstalled(packageName: String): Boolean {
    return try {
        // API 33 and above need the PackageInfoFlags overload, while older versions only have the
        // int-flag call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }
        true
    } catch (e: Exception) {
        // getPackageInfo throws when the package is not installed, so any exception here means
        // "not installed".
        false
    }
}

fun Context.getConnectivityStatus(): Boolean {
    val capabilities = getConnectionCapabilities()
    return capabilities?.run {
        // Only VPN, Wi-Fi or cellular transports count as connected, so a network with only
        // Ethernet returns false.
        hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    } ?: false
}

fun Context.getConnectivityType(): String {
    val capabilities = getConnectionCapabilities()
    return capabilities?.run {
        // The transports are checked in order and the first match wins, so a network reporting
        // both WIFI and VPN gives "WIFI".
        when {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            hasTransport(NetworkCapabilities.TRANSPORT_USB) -> "USB"
            hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "BLUETOOTH"
            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
            hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "NO_CONNECTION"
        }
    } ?: "NO_CONNECTION"
}

fun Context.getConnectionCapabilities(): NetworkCapabilities? {
    val connectivityManager =
        (getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
    // Returns null when there is no active network.
    return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
}

fun Context.getWifiNetworkInfo(): WifiInfo? {
    val capabilities = getConnectionCapabilities()
    // The Wi-Fi service is queried only when the active network uses Wi-Fi.
    return if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
        getSystemService(Context.WIFI_SERVICE).let { wifiManager -> wifiManager as? WifiManager }?.connectionInfo
    } else null
}

fun Context.getMobileNetworkInfo(): android.telephony.TelephonyManager? {
    val capabilities = getConnectionCapabilities()
    // Returns the TelephonyManager only when the active network uses cellular, otherwise null.
    return if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
        getSystemService(Context.TELEPHONY_SERVICE).let { telephonyManager ->
            telephonyManager as? TelephonyManager
        }
    } else null
}

fun Context.isNfcEnabled(): Boolean {
    // Returns false if the NFC service or its default adapter is missing, as on devices without
    // NFC.
    val nfcManager =
        this.getSystemService(Context.NFC_SERVICE).let { it as? NfcManager }
            ?: return false
    val nfcAdapter = nfcManager.defaultAdapter ?: return false
    return nfcAdapter.isEnabled
}

fun Context.openNFCSettings(): Intent {
    // NEW_TASK lets the settings screen start from a non-Activity context, and the intent is
    // returned after it has been started.
    return Intent(Settings.ACTION_NFC_SETTINGS).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(this)
    }
}

fun Context.getDrawableByResName(iconName: String): Drawable? {
    return try {
        // getIdentifier returns 0 for an unknown name, and getDrawable then throws, so an unknown
        // name ends in the catch and returns null.
        val resId = resources.getIdentifier(iconName, "drawable", packageName)
        ContextCompat.getDrawable(this, resId)
    } catch (e: Exception) {
        LogTracker("framework.printec.base").method("Context::getDrawableByResName")
            .show(e)
        null
    }
}

fun Context.getAppIconByPackageName(packageName: String): Drawable? {
    return try {
        packageManager.getApplicationIcon(packageName)
    } catch (e: Exception) {
        LogTracker("framework.printec.base").method("Context::getAppIconByPackageName")
            .show(e)
        null
    }
}
