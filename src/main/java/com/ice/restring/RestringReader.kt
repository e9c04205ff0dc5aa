/*
 * Read-only accessors that fetch Restring's string repository and current language anew on every
 * access.
 */
package com.ice.restring

import org.jetbrains.annotations.NotNull

object RestringReader {

    val repository: StringRepository
        get() = Restring.getStringRepository()

    val currentLanguage: String
        @NotNull
        get() = RestringUtil.getCurrentLanguage()
}
