/*
 * Finishes a string or strings request by creating a CustomReadyManager on the shared IdStore. In
 * pre-release builds only, it also registers the target view with DataHandler. The returned
 * manager is the same object stored in idStore.dataReady.
 */
package hu.elsato.mobile.respresso.live_edit.managers

import android.content.Context
import android.view.View

import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.managers.callbacks.CustomReadyManager
import hu.elsato.mobile.respresso.live_edit.models.store.IdStore
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoStrings
import hu.elsato.mobile.respresso.live_edit.utils.isPreRelease

class CustomRequestManager(private val context: Context, private val idStore: IdStore, private val ids: Array<RespressoStrings>?, private val id: Int?) {
    fun into(view: View?): CustomReadyManager {
        id?.let {
            idStore.dataReady = CustomReadyManager(it, context)
        }
        // Runs after the id branch, so when both are given the array version replaces the
        // single-id manager.
        ids?.let {
            idStore.dataReady = CustomReadyManager(it, context)
        }
        registerView(view, idStore)

        return idStore.dataReady as CustomReadyManager
    }

    private fun registerView(view: View?, idStore: IdStore) {
        if (isPreRelease) {
            DataHandler.setCustomItem(view, idStore)
        }
    }
}
