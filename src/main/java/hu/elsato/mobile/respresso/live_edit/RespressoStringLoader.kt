/*
 * Implements Restring's StringsLoader, but its getStrings always returns an empty map and
 * getLanguages an empty list.
 */
package hu.elsato.mobile.respresso.live_edit

import android.content.Context
import android.os.Build

import com.ice.restring.StringsLoader

import java.lang.reflect.Field
import java.util.Locale

class RespressoStringLoader(val context: Context) : StringsLoader {
    override fun getStrings(language: String): Map<String, String> {
        val loadedStrings = HashMap<String,String>()

        return loadedStrings
    }

    override fun getLanguages(): List<String> {
        return listOf<String>()
    }


    /**
     * On API 24 (N) and above this takes the first locale of the configuration's list; older
     * versions use the single legacy locale field.
     */
    private  fun readCurrentLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            context.resources.configuration.locale

        }
    }

    /**
     * Collects the names of the public fields of the context's Resources runtime class into a
     * local array, one name per index.
     */
    fun readStringsFromValues() {
        val fields: Array<Field> = context.resources.javaClass.fields

        var fieldNames: Array<String?> = arrayOfNulls(fields.size)
        for (i in fields.indices) {
            fieldNames[i] = fields[i].name
        }
    }


}
