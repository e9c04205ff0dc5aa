/*
 * Resolves the string resource ids held in an IdStore, optionally formats them with a stored
 * locale and argument, and applies the result to a TextView, ActionBar, Toolbar or MenuItem.
 * Callers chain format(...) before into(...), because into reads locale and varargs only at the
 * moment it runs. Each into call registers its target with DataHandler when isPreRelease is
 * true. It then replaces idStore.dataReady with a new ready manager of the matching type and
 * returns that manager. An id of -1 means the id is unset: titles get an empty string, and
 * TextView properties are left untouched.
 */
package hu.elsato.mobile.respresso.live_edit.managers

import android.content.Context
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.managers.callbacks.ActionbarReadyManager
import hu.elsato.mobile.respresso.live_edit.managers.callbacks.MenuReadyManager
import hu.elsato.mobile.respresso.live_edit.managers.callbacks.ToolbarReadyManager
import hu.elsato.mobile.respresso.live_edit.managers.callbacks.ViewReadyManager
import hu.elsato.mobile.respresso.live_edit.models.store.IdStore
import hu.elsato.mobile.respresso.live_edit.utils.isPreRelease

import java.util.Locale

open class RequestManager internal constructor(private val context: Context,
                                               private val idStore: IdStore) {

    /**
     * While locale is null, formatting falls back to String.format(text, varargs) without an
     * explicit locale.
     */
    private var locale: Locale? = null
    private var varargs: Any? = null

    /**
     * Returns this so calls chain, as in format(locale, arg).into(view); the values stay set for
     * any later into call on this instance.
     */
    fun format(locale: Locale, varargs: Any?): RequestManager {
        this.locale = locale
        this.varargs = varargs
        return this
    }

    /**
     * Leaves any locale set by an earlier call in place and changes only the argument.
     */
    fun format(varargs: Any?): RequestManager {
        this.varargs = varargs
        return this
    }

    fun into(textView: TextView): ViewReadyManager {
        // With textId at -1, the TextView keeps whatever text it already had.
        if (idStore.textId != -1) {
            textView.text = getStringWithFormat(getStringForId(idStore.textId))
        }
        if (idStore.hintId != -1) {
            textView.hint = getStringWithFormat(getStringForId(idStore.hintId))
        }
        if (idStore.errorId != -1) {
            textView.error = getStringWithFormat(getStringForId(idStore.errorId))
        }

        registerView(textView, idStore)

        // Each call overwrites any earlier dataReady, so the store keeps only the most recently
        // returned manager.
        idStore.dataReady = ViewReadyManager()
        return idStore.dataReady as ViewReadyManager
    }

    /**
     * A plain View gets no text applied; it is only registered and given a ready manager.
     */
    fun into(view: View): ViewReadyManager {
        registerView(view, idStore)
        idStore.dataReady = ViewReadyManager()
        return idStore.dataReady as ViewReadyManager
    }

    fun into(view: ActionBar): ActionbarReadyManager {
        // An unset titleId becomes "", so the ActionBar title is cleared rather than left alone.
        val title = if (idStore.titleId != -1) getStringWithFormat(getStringForId(idStore.titleId)) else ""
        val subTitle = if (idStore.subTitleId != -1) getStringWithFormat(getStringForId(idStore.subTitleId)) else ""

        registerView(view, idStore)

        idStore.dataReady = ActionbarReadyManager()

        // Compares before assigning, so an unchanged title or subtitle is not written again.
        if (view.title != title) view.title = title
        if (view.subtitle != subTitle) view.subtitle = subTitle

        return idStore.dataReady as ActionbarReadyManager
    }

    /**
     * Follows the same steps as the ActionBar overload but registers through
     * DataHandler.setToolbar.
     */
    fun into(view: Toolbar): ToolbarReadyManager {
        val title = if (idStore.titleId != -1) getStringWithFormat(getStringForId(idStore.titleId)) else ""
        val subTitle = if (idStore.subTitleId != -1) getStringWithFormat(getStringForId(idStore.subTitleId)) else ""

        registerView(view, idStore)

        idStore.dataReady = ToolbarReadyManager()

        if (view.title != title) view.title = title
        if (view.subtitle != subTitle) view.subtitle = subTitle

        return idStore.dataReady as ToolbarReadyManager
    }

    fun into(view: MenuItem): MenuReadyManager {
        val title = if (idStore.titleId != -1) getStringWithFormat(getStringForId(idStore.titleId)) else ""

        registerView(view, idStore)

        idStore.dataReady = MenuReadyManager()

        // A MenuItem whose current title is null or empty is left as is, even when titleId
        // resolves to text.
        if (!view.title.isNullOrEmpty()) {
            if (view.title != title) view.title = title
        }

        return idStore.dataReady as MenuReadyManager
    }

    // Views are only tracked for live editing in pre-release builds
    private fun registerView(view: View, idStore: IdStore) {
        // The overload is picked by the argument's static type; a View is keyed in
        // DataHandler.map, so registering the same view again replaces its IdStore.
        if (isPreRelease) {
            DataHandler.map[view] = idStore
        }
    }

    private fun registerView(actionbar: ActionBar, idStore: IdStore) {
        if (isPreRelease) {
            DataHandler.setActionbar(actionbar, idStore)
        }
    }

    private fun registerView(toolbar: Toolbar, idStore: IdStore) {
        if (isPreRelease) {
            DataHandler.setToolbar(toolbar, idStore)
        }
    }

    private fun registerView(menuItem: MenuItem, idStore: IdStore) {
        if (isPreRelease) {
            DataHandler.setMenuItem(menuItem, idStore)
        }
    }

    private fun getStringForId(id: Int): String{
        // Context.getString throws Resources.NotFoundException when the id is not a string
        // resource.
        return context.getString(id)
    }

    /**
     * Example: with text "Hi %s" and varargs "Ann", the result is "Hi Ann"; when varargs is null,
     * the text comes back unchanged even if a locale is set.
     */
    private fun getStringWithFormat(text: String): String {
        return when {
            varargs != null && locale != null -> String.format(locale!!, text, varargs)
            varargs != null -> String.format(text, varargs)
            else -> text
        }
    }
}
