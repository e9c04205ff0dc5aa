/*
 * Keeps Restring's strings per language in memory; writes with persist also go to the app's
 * SharedPreferences, from which a new repository loads them back.
 */
package hu.elsato.mobile.respresso.live_edit.restring

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.restring.StringRepository

class RespressoStringRepository(context: Context) : StringRepository {

    /**
     * Holds one entry per language, with that language's strings stored as one JSON object.
     */
    private val preferences = context.getSharedPreferences("respresso_live_strings", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * The TypeToken keeps the generic map type, so Gson can build a HashMap<String, String> from
     * each stored JSON.
     */
    private val type = object : TypeToken<HashMap<String, String>>() {}.type
    private val strings = HashMap<String, MutableMap<String, String>>()

    init {
        // Each stored value is cast to String and parsed.
        preferences.all.forEach { (language, json) -> strings[language] = read(json as String) }
    }

    override fun setStrings(language: String, strings: Map<String, String>, persist: Boolean) {
        // Existing keys are overwritten and other keys are kept.
        this.strings.getOrPut(language) { HashMap() }.putAll(strings)
        if (persist) {
            // Merges with what is already stored, not with memory, so strings set with
            // persist=false never reach the preferences. For example, stored {a}, memory {a, b},
            // then a persisted {c} stores {a, c}.
            val stored = preferences.getString(language, null)?.let { read(it) } ?: HashMap()
            stored.putAll(strings)
            preferences.edit().putString(language, gson.toJson(stored)).apply()
        }
    }

    override fun getString(language: String, key: String): String? = strings[language]?.get(key)

    /**
     * Returns a copy, so a caller's changes never reach the repository.
     */
    override fun getStrings(language: String): MutableMap<String, String> = HashMap(strings[language] ?: emptyMap<String, String>())

    private fun read(json: String): HashMap<String, String> = gson.fromJson(json, type)
}
