/*
 * Keeps process-wide registries for live editing: views mapped to the string ids they show,
 * non-view elements (action bars, toolbars, menu items or no element) listed with their ids, and
 * resource ids mapped back to localization keys. Registration calls fill map and customs.
 * getVisibleCustomIds later reads customs and names each id through keyStore, so initKeyStore must
 * run first for names to be localization keys rather than plain resource names.
 */
package hu.elsato.mobile.respresso.live_edit.handlers

import android.content.res.Resources
import android.support.annotation.StringRes
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import hu.elsato.mobile.respresso.live_edit.models.store.CustomElementStore
import hu.elsato.mobile.respresso.live_edit.models.store.IdStore

import java.util.concurrent.ConcurrentHashMap

object DataHandler {
    /**
     * Concurrent map keyed by view instance; removeViews takes entries back out.
     */
    var map: ConcurrentHashMap<View, IdStore> = ConcurrentHashMap()
    /**
     * Entries are only ever appended here; nothing in this object removes them.
     */
    var customs: ArrayList<CustomElementStore> = ArrayList()
    var keyStore: HashMap<Int, String> = hashMapOf()

    fun setActionbar(bar: ActionBar?, idStore: IdStore) {
        customs.add(CustomElementStore().apply {
            actionBar = bar
            this.idStore = idStore
        })
    }

    fun setToolbar(bar: Toolbar?, idStore: IdStore) {
        customs.add(CustomElementStore().apply {
            toolbar = bar
            this.idStore = idStore
        })
    }

    fun setMenuItem(item: MenuItem?, idStore: IdStore) {
        customs.add(CustomElementStore().apply {
            menuItem = item
            this.idStore = idStore
        })
    }

    /**
     * A null view cannot be a map key, so it is recorded as a noElement entry instead; a non-null
     * view replaces any earlier registration for that same view.
     */
    fun setCustomItem(view: View?, idStore: IdStore) {
        if (view == null) {
            customs.add(CustomElementStore().apply {
                noElement = true
                this.idStore = idStore
            })
        } else {
            map[view] = idStore
        }
    }

    fun getVisibleCustomIds(resource: Resources) : List<String> {
        val ids = mutableListOf<String>()

        // An entry whose actionBar, toolbar and menuItem are all null or hidden is skipped, and
        // any id of -1 or below counts as unset. Example: a shown toolbar with titleId 5 and
        // subTitleId -1 yields only the name for 5.
        customs.forEach {
            if (it.actionBar?.isShowing == true || it.toolbar?.isShown == true || it.menuItem?.isVisible == true) {
                when {
                    // A visible action bar or toolbar takes precedence over a menu item
                    it.actionBar?.isShowing != true && it.toolbar?.isShown != true -> {
                        it.idStore?.let {
                            if (it.textId > -1) {
                                ids.add(getResourceName(resource, it.textId))
                            }
                        }
                        it.idStore?.let {
                            if (it.hintId > -1) {
                                ids.add(getResourceName(resource, it.hintId))
                            }
                        }
                        it.idStore?.let {
                            if (it.errorId > -1) {
                                ids.add(getResourceName(resource, it.errorId))
                            }
                        }
                        it.idStore?.let {
                            if (it.titleId > -1) {
                                ids.add(getResourceName(resource, it.titleId))
                            }
                        }
                    }
                    else -> {
                        // The bar branch collects only the title and subtitle ids.
                        it.idStore?.let {
                            if (it.titleId > -1) {
                                ids.add(getResourceName(resource, it.titleId))
                            }
                        }
                        it.idStore?.let {
                            if (it.subTitleId > -1) {
                                ids.add(getResourceName(resource, it.subTitleId))
                            }
                        }
                    }
                }
            }
        }

        return ids
    }

    /**
     * Returns the removed IdStore for each view in input order, null for a view that was never
     * registered, and null when the list itself is null.
     */
    fun removeViews(views: List<View>?) : List<IdStore?>? {
        return views?.map { map.remove(it) }
    }

    /**
     * A keyStore entry wins over the name the resources report.
     */
    private fun getResourceName(resource: Resources, @StringRes id: Int): String {
        return if (keyStore.containsKey(id)) {
            keyStore[id]!!
        } else {
            resource.getResourceName(id)
        }
    }

    fun initKeyStore(localization: HashMap<String, String>, resource: Resources?, packageName: String?) {
        localization.entries.forEach {
            // Dots become underscores to match resource naming, so the key "home.title" is looked
            // up as string "home_title"; the stored value keeps the dotted key.
            val stringId = resource?.getIdentifier(it.key.replace(".", "_"), "string", packageName)
            if (stringId != null && packageName != null) {
                keyStore[stringId] = it.key
            }
        }
    }
}
