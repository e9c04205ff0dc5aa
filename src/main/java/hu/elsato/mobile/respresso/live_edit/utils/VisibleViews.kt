/*
 * Tracks which views are on screen: a shared views list, a per-activity snapshot of it keyed by
 * localClassName in content, and visibleElements derived from the list through LayoutUtils.
 * putViews replaces the list with a fresh scan and prunes DataHandler.map entries whose views are
 * absent from their activity's snapshot; addViews merges newly seen views in, skipping duplicates;
 * removeViews drops an activity's views from DataHandler and content.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.View
import hu.elsato.mobile.respresso.live_edit.exception.RespressoException
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.models.VisibleElements
import java.util.concurrent.ConcurrentHashMap

object VisibleViews {
    var visibleElements = VisibleElements()
    /**
     * Shared across activities; every put or add copies it into content as an array.
     */
    private var views: ArrayList<View> = ArrayList()
    //Lokális környezet plusz hozzá tartozó views
    private val content = ConcurrentHashMap<String, Array<View>>()


    fun putViews(context: Activity) {
        views.clear()
        views.addAll(LayoutUtils.detectViews(context))
        visibleElements = LayoutUtils.getIdOfView(views, context)
        content.put(context.localClassName, views.toTypedArray())

        // Az activity tárolt nézetei között már nem szereplő nézetek adatainak törlése
        DataHandler.map.mapKeys { (view, _) ->
            var activity = if (view.context is Activity) {
                view.context as Activity
            } else {
                // A themed wrapper is unwrapped one level; any other context type raises
                // RespressoException.
                if (view.context is ContextThemeWrapper) {
                    val context = view.context as ContextThemeWrapper
                    context.baseContext as Activity
                } else {
                    throw RespressoException(RespressoException.Reason.UNSUPPORTED_CONTEXT, view.context.toString())
                }
            }
            val viewsFromStore = content[activity.localClassName]
            // A view whose activity has no snapshot yields null here and keeps its entry.
            if (viewsFromStore?.contains(view) == false) {
                DataHandler.map.remove(view)
            }
        }
    }

    fun addViews(context: Activity, views: List<View>) {
        views.forEach {
            if (!this.views.contains(it)) {
                this.views.add(it)
            }
        }
        content.put(context.localClassName, this.views.toTypedArray())
    }

    fun removeViews(context: Activity) {
        DataHandler.removeViews(content[context.localClassName]?.toList())
        content.remove(context.localClassName)
    }

    fun updateVisibleElements(context: Activity) {
        // Uses the shared list, which may include views merged by addViews.
        visibleElements = LayoutUtils.getIdOfView(views, context)
    }

}
