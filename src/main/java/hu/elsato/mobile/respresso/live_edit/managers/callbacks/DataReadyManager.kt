/*
 * Base class whose notify overloads, one per target kind (view, action bar, toolbar, menu item,
 * plain texts), all return false to report that nothing handled the data; each subclass overrides
 * only its own overload.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoText

open class DataReadyManager {

    internal open fun notify(view: View, text: String?, hint: String?, error: String?) = false

    internal open fun notify(view: ActionBar?, title: String?, subtitle: String?) = false
    internal open fun notify(view: Toolbar?, title: String?, subtitle: String?) = false
    internal open fun notify(menuItem: MenuItem?, title: String?) = false

    internal open fun notify(text: String?, texts: Array<RespressoText>?) = false
}
