/*
 * Serves an app's strings from a StringRepository. init sets the repository; wrapContext hands out
 * a context whose resources answer string lookups with the repository's value for the current
 * language under the resource's entry name, and with the bundled string when there is none.
 */
package com.ice.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

object Restring {

    private lateinit var config: RestringConfig

    @JvmStatic
    fun init(context: Context, config: RestringConfig) {
        this.config = config
    }

    @JvmStatic
    fun wrapContext(context: Context): Context = RestringContextWrapper(context)

    /**
     * persist reaches the repository only when the config allows persisting.
     */
    @JvmStatic
    fun setString(language: String, key: String, value: String, persist: Boolean) {
        setStrings(language, mapOf(key to value), persist)
    }

    @JvmStatic
    fun setStrings(language: String, strings: Map<String, String>, persist: Boolean) {
        config.stringRepository.setStrings(language, strings, persist && config.persist)
    }

    @JvmStatic
    fun getStringRepository(): StringRepository = config.stringRepository

    private class RestringContextWrapper(base: Context) : ContextWrapper(base) {
        private val restringResources by lazy { RestringResources(base.resources) }

        override fun getResources(): Resources = restringResources
    }

    @Suppress("DEPRECATION")
    private class RestringResources(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {

        override fun getText(id: Int): CharSequence {
            val value = getStringRepository().getString(RestringUtil.getCurrentLanguage(), getResourceEntryName(id))
            return if (value.isNullOrEmpty()) super.getText(id) else value
        }
    }
}
