/*
 * Builds one IdStore through chained calls: text, hint, error, title and subTitle record ids and
 * return the same builder. string, strings and the three update methods end the chain by handing
 * that IdStore to a request manager. In pre-release builds each recorded id is also seeded into
 * the Restring repository, so live edits start from the bundled text.
 */
package hu.elsato.mobile.respresso.live_edit.managers

import android.content.Context
import android.support.annotation.StringRes

import com.ice.restring.Restring
import com.ice.restring.RestringReader

import hu.elsato.mobile.respresso.live_edit.models.store.IdStore
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoStrings
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoText
import hu.elsato.mobile.respresso.live_edit.models.store.Update
import hu.elsato.mobile.respresso.live_edit.utils.isPreRelease

class FieldManager(private val context: Context) {
    private var idStore: IdStore = IdStore()

    fun text(@StringRes id: Int) : FieldManager {
        idStore.textId = id
        fillRestringHashMap(id)
        return this
    }

    fun hint(@StringRes id: Int) : FieldManager {
        idStore.hintId = id
        fillRestringHashMap(id)
        return this
    }

    fun error(@StringRes id: Int) : FieldManager {
        idStore.errorId = id
        fillRestringHashMap(id)
        return this
    }

    fun string(@StringRes id: Int): CustomRequestManager {
        val dataRequest = CustomRequestManager(context, idStore, null, id)
        idStore.stringId = id
        fillRestringHashMap(id)
        return dataRequest
    }

    fun strings(ids: Array<RespressoStrings>): CustomRequestManager {
        // The 0 passed as id is non-null, so CustomRequestManager.into builds both managers and
        // keeps the array-based one.
        val dataRequest = CustomRequestManager(context, idStore, ids, 0)
        idStore.stringsId = ids
        fillRestringHashMap(ids)
        return dataRequest
    }


    fun title(@StringRes id: Int) : FieldManager {
        idStore.titleId = id
        fillRestringHashMap(id)
        return this
    }

    fun subTitle(@StringRes id: Int) : FieldManager {
        idStore.subTitleId = id
        fillRestringHashMap(id)
        return this
    }

    private fun getStringForId(@StringRes id: Int) : String {
        return context.getString(id)
    }

    /**
     * Pairs each entry's current string from the context with that entry's tag, keeping the input
     * order.
     */
    private fun getStringsForIds(ids: Array<RespressoStrings>): Array<RespressoText> {
        return Array(ids.size) {
            RespressoText(getStringForId(ids[it].id), ids[it].TAG)
        }
    }

    /**
     * Leaves idStore.update unchanged, unlike the two methods below.
     */
    fun withAutoUpdate() = RequestManager(context, idStore)

    fun withNotifyUpdate(): RequestManager {
        idStore.update = Update.NOTIFY
        return RequestManager(context, idStore)
    }

    fun noUpdate(): RequestManager {
        idStore.update = Update.NO_UPDATE
        return RequestManager(context, idStore)
    }

    /**
     * Looks up the current language's value under the resource's entry name. The bundled string is
     * written only when that value is missing or empty, so this method does not overwrite an
     * existing value.
     */
    private fun fillRestringHashMap(id: Int) {
        if (!isPreRelease) {
            return
        }
        val language = RestringReader.currentLanguage
        val key = context.resources.getResourceEntryName(id)
        val value = RestringReader.repository.getString(language, key)
        if (value == null || value.length == 0) {
            Restring.setString(language, key, context.getString(id), false)
        }
    }

    private fun fillRestringHashMap(ids: Array<RespressoStrings>) {
        if (!isPreRelease) {
            return
        }

        ids.forEach {
            fillRestringHashMap(it.id)
        }
    }
}
