/*
 * Holds a RecyclerView scroll listener that, on every scroll state change, rescans the activity's
 * views, merges them into VisibleViews and sends their ids and values as a frontend filter.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import android.app.Activity
import android.support.v7.widget.RecyclerView
import hu.elsato.mobile.respresso.live_edit.connection.Connection

class ScrollListener(val activity: Activity) {

    val listener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Skips the rescan while the activity is closing.
            if (activity.isFinishing) {
                return
            }
            val views = LayoutUtils.detectViews(activity)
            VisibleViews.addViews(activity, views)
            val ids = LayoutUtils.getIdOfView(views, activity)
            // The filter is sent only when both connection flags are true.
            if (Connection.connectionIsAlive && Connection.connectionFrontendIsAlive) {
                Connection.sendFrontendFilter(ids.ids, ids.values)
            }
        }
    }
}
