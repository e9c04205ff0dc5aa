/*
 * Puts live editing behind the isPreRelease flag. init sets the flag and, only when it is enabled,
 * installs Restring with a RespressoStringRepository and starts the Connection. Activities call
 * wrapContext for their base context, create when they are set up and destroy when they are torn
 * down; each of these returns early or passes the context through while the flag is off. create
 * registers a global layout listener on the content view. After every layout pass it re-collects
 * the visible views, refreshes the LayoutUtils listeners and pushes a filter to the connected
 * frontend.
 */
package hu.elsato.mobile.respresso.live_edit

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.ice.restring.Restring
import com.ice.restring.RestringConfig

import hu.elsato.mobile.respresso.live_edit.connection.Connection
import hu.elsato.mobile.respresso.live_edit.managers.FieldManager
import hu.elsato.mobile.respresso.live_edit.restring.RespressoStringRepository
import hu.elsato.mobile.respresso.live_edit.utils.isPreRelease
import hu.elsato.mobile.respresso.live_edit.utils.LayoutUtils
import hu.elsato.mobile.respresso.live_edit.utils.Preconditions
import hu.elsato.mobile.respresso.live_edit.utils.SensorUtils
import hu.elsato.mobile.respresso.live_edit.utils.VisibleViews

/**
 * The base entry point to Respresso. This class allows Respresso to be uninstantiable.
 */
object Respresso {

    /**
     * Object-wide rather than per activity, so it only ever holds the listener from the most
     * recent create call.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    // Use to access Respresso from static context
    @JvmStatic
    fun init(context: Context, enable: Boolean = true) {
        // The flag is stored before the early return, so later calls to create, destroy and
        // wrapContext also see a disabled state.
        isPreRelease = enable
        if (!isPreRelease)
            return
        // Restring is configured with RespressoStringRepository as its string repository before
        // the Connection is started.
        Restring.init(context, RestringConfig.Builder().persist(true).stringRepository(RespressoStringRepository(context)).build())
        Connection.init(context)
    }

    /**
     * Creates a [FieldManager] for the given [Context].
     *
     * @param context Any context, not null.
     */
    private fun getResourceManager(context: Context?): FieldManager {
        Preconditions.checkNotNull(context,
                "You cannot open a load on a not yet attached View or a Fragment where getActivity()returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).")
        return get(context!!)
    }

    /**
     * Creates a new [FieldManager] for the given `Context`.
     *
     * @param context Any `Context`.
     */
    private operator fun get(context: Context): FieldManager {
        return FieldManager(context)
    }


    /**
     * Returns a [FieldManager] for the given context.
     *
     * @param context Any context.
     */
    @JvmStatic
    fun with(context: Context?): FieldManager {
        // Unlike the other entry points this ignores isPreRelease, and every call builds a new
        // FieldManager.
        return getResourceManager(context)
    }

    /**
     * Wraps the given context with Restring when pre-release mode is enabled.
     *
     * @param context Any context.
     */
    @JvmStatic
    fun wrapContext(context: Context): Context {
        var restringWrapped = context
        // While disabled, the caller's context is returned unchanged.
        if (isPreRelease)
            restringWrapped = Restring.wrapContext(context)
        return restringWrapped
    }


    /**
     * Creates Respresso actions for the given Activity.
     */
    @JvmStatic
    fun create(context: Activity) {
        if (!isPreRelease)
            return

        //starting sensor listener
        SensorUtils.sensor(context)
        //adding all view constraints to object which are related to this activity.
        VisibleViews.putViews(context)
        // Sends the first snapshot of visible views before any layout pass has run.
        sendFrontendFilterViews()
        //adding listener on content view of avtivity to get know when every view is inflated
        val group = context.findViewById<ViewGroup>(android.R.id.content)
        val listener = object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Captured so that the posted Runnable can re-register this same listener
                // instance.
                val self = this
                //removing listener to avoid infinite loop
                group.viewTreeObserver.removeOnGlobalLayoutListener(self)
                // Listeners are removed, the views are re-collected and then the listeners are
                // added again, so LayoutUtils works on the fresh VisibleViews snapshot.
                LayoutUtils.removeListeners(context)
                VisibleViews.putViews(context)
                LayoutUtils.addListeners(context)
                sendFrontendFilterViews()
                // Re-registration is posted to the view's queue so that it happens after the
                // current pass, and changes made here do not immediately fire this listener again.
                group.post(object : Runnable {
                    override fun run() {
                        group.viewTreeObserver.addOnGlobalLayoutListener(self)
                    }
                })
            }


        }
        // A second create overwrites the earlier reference, and that earlier listener can then no
        // longer be removed through destroy.
        Respresso.globalLayoutListener = listener
        group.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        LayoutUtils.addListeners(context)
    }

    private fun sendFrontendFilterViews() {
        // Nothing is sent unless both the connection and the frontend connection are alive, and no
        // error is raised.
        if (Connection.connectionIsAlive && Connection.connectionFrontendIsAlive)
            Connection.sendFrontendFilter(VisibleViews.visibleElements.ids, VisibleViews.visibleElements.values)
    }

    /**
     * Destroys Respresso's actions for the given Activity.
     */
    @JvmStatic
    fun destroy(context: Activity) {
        if (!isPreRelease)
            return
        val group = context.findViewById<ViewGroup>(android.R.id.content)
        // Removal goes by the stored reference, so it only detaches the listener from the latest
        // create.
        group.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)

        LayoutUtils.removeListeners(context)
        VisibleViews.removeViews(context)
        SensorUtils.stop(context)
    }
}
