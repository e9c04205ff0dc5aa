/*
 * Helpers around the device language.
 */
package com.ice.restring

import java.util.Locale

object RestringUtil {

    /**
     * The default locale as text, such as en_US.
     */
    @JvmStatic
    fun getCurrentLanguage(): String = Locale.getDefault().toString()
}
