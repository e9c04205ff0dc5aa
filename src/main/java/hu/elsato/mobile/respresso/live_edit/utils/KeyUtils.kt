/*
 * Turns free-form keys into lower-case word-character identifiers and adds a prefix to keys that
 * start with a digit. It can also rebuild a whole map under the converted keys.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import java.text.Normalizer
import java.util.HashMap

object KeyUtils {

    fun createAndroidCompatibleKeys(strings: Map<String, String>): Map<String, String> {
        val newStrings = HashMap<String, String>()

        // If two keys convert to the same result, the one iterated last keeps its value.
        strings.forEach {
            newStrings[createAndroidCompatibleKeys(it.key)] = it.value
        }

        return newStrings
    }

    fun createAndroidCompatibleKeys(key: String): String {
        return simplifyToAndroidKey(key)
    }

    private fun simplifyToAndroidKey(s: String): String {
        val trimmed = s.trim { it <= ' ' }
        // pattern for ^[0-9]
        val startsWithNumber = Regex("^[0-9].*").matches(trimmed)
        return simplifyToKey(if (startsWithNumber) "key_$trimmed" else trimmed)
    }

    private fun simplifyToKey(s: String): String {
        var s = s
        // Splits camelCase before lower-casing, so "fooBar" ends as "foo_bar".
        s = Regex("[0-9a-z][A-Z]").replace(s) { matchResult ->
            matchResult.value[0].toString() + "_" + matchResult.value[1]
        }

        s = s.lowercase()
        // Each run of separators or whitespace collapses into one underscore.
        s = Regex("[-|#!%~\\?\\.\\v\\h\\s]+").replace(s, "_")

        // NFKD splits an accented letter into its base letter plus a combining mark. The \W pass
        // then drops the mark, so "é" becomes "e".
        s = Normalizer.normalize(s, Normalizer.Form.NFKD)

        // remove the rest
        s = Regex("\\W").replace(s, "")

        return s
    }
}
