/*
 * Loads the strings of the languages it knows.
 */
package com.ice.restring

interface StringsLoader {

    fun getStrings(language: String): Map<String, String>

    fun getLanguages(): List<String>
}
