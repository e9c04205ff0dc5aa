/*
 * Where Restring keeps its strings: per language, a map from resource entry names to values.
 */
package com.ice.restring

interface StringRepository {

    fun setStrings(language: String, strings: Map<String, String>, persist: Boolean)

    /**
     * Null when the language has no value under the key.
     */
    fun getString(language: String, key: String): String?

    /**
     * A copy of the language's strings, empty when it has none.
     */
    fun getStrings(language: String): MutableMap<String, String>
}
