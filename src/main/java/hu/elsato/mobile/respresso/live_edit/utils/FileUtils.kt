/*
 * Loads one fixed file from the app's assets as a single UTF-8 string.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import android.content.Context

object FileUtils {

    /**
     * Reads the content of assets/respresso-live-localization.json as UTF-8 text.
     */
    fun readLockFile(context: Context): String {
        // The open call throws an IOException if the asset is missing.
        return context.assets.open("respresso-live-localization.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
