/*
 * Finds the on-screen views whose text comes from tracked string resources, reports their resource
 * entry names, and re-applies those strings later. detectViews walks the activity content tree and
 * fills the shared visibleViews list. getIdOfView turns such a list into resource keys plus tab
 * descriptions. update reuses that same list, so detectViews must run first. Custom elements held
 * by DataHandler (action bars, toolbars, menu items, view-less entries) are refreshed along with
 * the views. addListeners and removeListeners attach and detach a ScrollListener on every
 * RecyclerView, tracked in listenerMap so the same instance can be removed.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import android.app.Activity
import android.content.res.Resources
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ice.restring.RestringReader

import hu.elsato.mobile.respresso.live_edit.R
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.models.VisibleElements
import hu.elsato.mobile.respresso.live_edit.models.store.CustomElementStore
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoText
import hu.elsato.mobile.respresso.live_edit.models.store.Update

object LayoutUtils {

    /**
     * Cleared and refilled by detectViews and read by update; detectViews returns this same
     * instance, so its contents change with the next detection.
     */
    private val visibleViews = ArrayList<View>()
    /**
     * Keeps the listener attached to each RecyclerView so removeListeners can detach that exact
     * instance.
     */
    private val listenerMap = HashMap<View, ScrollListener>()

    /**
     * Keys of custom elements are appended to the same ids list that comes back inside the result,
     * after the view keys and only when not already present.
     */
    fun getIdOfView(views: List<View>, context: Activity): VisibleElements {
        // The destructuring relies on VisibleElements' first two components being the key list and
        // the tab texts.
        val (ids, activeText) = getIdsOfVisibleView(context.resources, views)
        getIdsOfCustomView(context.resources, ids)
        return VisibleElements(ids, activeText)
    }

    /**
     * Starting at android.R.id.content means only views inside the activity's content area are
     * found.
     */
    fun detectViews(context: Activity): List<View> {
        visibleViews.clear()
        val rootView = context.findViewById<ViewGroup>(android.R.id.content)
        checkViewGroups(rootView, visibleViews)
        return visibleViews
    }

    /**
     * Depth-first walk that adds a view when it has a DataHandler.map entry and passes checkView,
     * or when it is a tab view; a view meeting both tests is added twice. Children of every
     * ViewGroup are visited, including groups that were added themselves.
     */
    private fun checkViewGroups(viewGroup: ViewGroup, found: ArrayList<View>): ArrayList<View> {
        val len = viewGroup.childCount
        for (i in 0 until len) {
            val v = viewGroup.getChildAt(i)
            if (DataHandler.map.containsKey(v)) {
                if (checkView(v)) {
                    found.add(v)
                }
            }
            // Tab views are matched by a class-name substring, and getIdsOfVisibleView later reads
            // their text from contentDescription instead of a DataHandler.map entry.
            if(checkSpecialViews(v)){
                found.add(v)
            }
            if (v is ViewGroup) {
                checkViewGroups(v, found)
            }
        }
        return found
    }

    private fun checkSpecialViews(v: View): Boolean {
        val className = v.javaClass.name
        if(className.contains("TabLayout\$TabView")){
            return true
        }
        return false
    }

    /**
     * A tracked non-TextView always counts as visible. A TextView counts when its current text or
     * hint still matches its resource string, or when it has a single string id or a string list.
     * An id of -1 means unset. Example: shown text "Hi" against resource "Hello" fails the text
     * test, so the result falls to the hint and the other ids.
     */
    private fun checkView(view: View): Boolean {
        val ids = view.getIdStore()
        ids ?: return false

        if (view !is TextView) {
            return true
        }

        if (ids.textId != -1) {
            val data = view.text
            val localData = view.context.getString(ids.textId)
            if (checkContent(data, localData)) return true
        }
        if (ids.hintId != -1) {
            val data = view.hint
            val localData = view.context.getString(ids.hintId)
            if (checkContent(data, localData)) return true
        }

        if (ids.stringId != -1 || ids.stringsId.isNotEmpty()) {
            return true
        }
        return false
    }

    /**
     * A "%" in the resource is taken as a format placeholder, so "%d items" matches any shown
     * text, such as "3 items".
     */
    private fun checkContent(data: CharSequence, localData: String): Boolean {
        return data.toString() == localData || localData.contains("%")
    }


    /**
     * Each id that is set on a tracked view becomes a key through addIdToList, which drops
     * duplicates. Ids are taken in the order text, hint, single string, then string-list entries.
     * Error ids are not reported here. Views without a map entry that are tab views contribute
     * their contentDescription to the second list instead.
     */
    private fun getIdsOfVisibleView(
        resources: Resources,
        views: List<View>
    ): VisibleElements {
        val stringIdList = ArrayList<CharSequence>()
        val stringValues = ArrayList<CharSequence>()
        views.forEach { view ->
            if (DataHandler.map.containsKey(view)) {

                val store = DataHandler.map[view]
                if (store == null || store.textId != -1) {
                    addIdToList(stringIdList, DataHandler.map[view]!!.textId, resources)
                }
                if (store == null || store.hintId != -1) {
                    addIdToList(stringIdList, DataHandler.map[view]!!.hintId, resources)
                }
                if (store == null || store.stringId != -1) {
                    addIdToList(stringIdList, DataHandler.map[view]!!.stringId, resources)
                }
                store?.stringsId?.forEach {
                    addIdToList(stringIdList, it.id, resources)
                }
            }else{
                if(checkSpecialViews(view)){
                    stringValues.add(view.contentDescription)
                }
            }
        }
        return VisibleElements(stringIdList, stringValues)
    }

    /**
     * Names returned by DataHandler.getVisibleCustomIds are trimmed by getKey and added when
     * absent; a null list means nothing is added.
     */
    private fun getIdsOfCustomView(resources: Resources, list: ArrayList<CharSequence>?) {
        val ids = DataHandler.getVisibleCustomIds(resources)
        ids.forEach {
            val key = getKey(it)
            if (list != null && !list.contains(key)){
                list.add(key)
            }
        }
    }

    /**
     * A key cached in DataHandler.keyStore wins; otherwise the name from getResourceName is
     * trimmed by getKey. Null, empty or already-listed keys are skipped, so the list keeps
     * insertion order without duplicates. An id absent from both keyStore and the resources makes
     * getResourceName throw Resources.NotFoundException.
     */
    private fun addIdToList(list: ArrayList<CharSequence>, id: Int, resources: Resources) {
        val key = if (DataHandler.keyStore.containsKey(id)) {
            DataHandler.keyStore[id]
        } else {
            val name = resources.getResourceName(id)
            getKey(name)
        }
        if (key != null && key.isNotEmpty() && !list.contains(key)) {
            list.add(key)
        }
    }

    // Strips the "package:type/" prefix of a resource name, leaving the entry name.
    private fun getKey(resource: String) =
        resource.substring(resource.indexOf("/") + 1, resource.length)

    /**
     * Refreshes the list from the last detectViews call; views that appeared since then are not
     * touched until detection runs again.
     */
    fun update(activity: Activity?) {
        update(visibleViews, activity)
    }

    /**
     * Plain views are refreshed before custom elements.
     */
    private fun update(views: List<View>, activity: Activity?) {
        updateViews(views)
        updateCustomViews(activity)
    }

    /**
     * A null idStore compares unequal to NO_UPDATE, so such an element is still processed. Each
     * target an element holds (action bar, menu item, toolbar, view-less entry) is handled in
     * turn.
     */
    private fun updateCustomViews(activity: Activity?) {
        val customViews = DataHandler.customs
        customViews.forEach { custom ->
            if (custom.idStore?.update != Update.NO_UPDATE) {
                if (custom.actionBar != null) {
                    updateActionBar(activity, custom)
                }
                if (custom.menuItem != null) {
                    updateMenuItem(activity, custom)
                }
                if (custom.toolbar != null) {
                    updateToolBar(activity, custom)
                }
                if (custom.noElement) {
                    notifyCustomElements(activity, custom)
                }
            }
        }
    }

    /**
     * Each string-list entry becomes a RespressoText pairing its resolved text with its TAG. The
     * single string is resolved only when its id is not -1. Both are passed to dataReady. With a
     * null activity, the resolved texts are null.
     */
    private fun notifyCustomElements(activity: Activity?, custom: CustomElementStore) {
        val texts = custom.idStore?.stringsId?.map {
            RespressoText(activity?.getString(it.id), it.TAG)
        }?.toTypedArray()
        val value = if (custom.idStore?.stringId != -1) {
            custom.idStore?.stringId?.let { activity?.getString(it) }
        } else {
            null
        }
        custom.idStore?.dataReady?.notify(value, texts)
    }

    /**
     * The bar itself is changed only in AUTO mode. dataReady is notified in every mode that
     * reaches here, so a listener can apply the texts itself.
     */
    private fun updateActionBar(activity: Activity?, custom: CustomElementStore) {
        // This parses as (titleId ?: -1) > -1, so a null store or a null id counts as unset: null
        // gives -1, and -1 > -1 is false.
        val title =
            if (custom.idStore?.titleId ?: -1 > -1) getLiveString(activity, custom.idStore?.titleId!!) else null
        val subTitle =
            if (custom.idStore?.subTitleId ?: -1 > -1) getLiveString(activity, custom.idStore?.subTitleId!!) else null
        if (custom.idStore?.update == Update.AUTO) {
            title?.let {
                custom.actionBar?.title = title
            }
            subTitle?.let {
                custom.actionBar?.subtitle = subTitle
            }
        }
        custom.idStore?.dataReady?.notify(custom.actionBar, title, subTitle)
    }

    /**
     * This follows the same flow as updateActionBar, applied to the toolbar's title and subtitle.
     */
    private fun updateToolBar(activity: Activity?, custom: CustomElementStore) {
        val title =
            if (custom.idStore?.titleId ?: -1 > -1) getLiveString(activity, custom.idStore?.titleId!!) else null
        val subTitle =
            if (custom.idStore?.subTitleId ?: -1 > -1) getLiveString(activity, custom.idStore?.subTitleId!!) else null
        if (custom.idStore?.update == Update.AUTO) {
            title?.let {
                custom.toolbar?.title = title
            }
            subTitle?.let {
                custom.toolbar?.subtitle = subTitle
            }
        }
        custom.idStore?.dataReady?.notify(custom.toolbar, title, subTitle)
    }

    /**
     * Unlike the bar updates, any non-null titleId is resolved here, with no check against -1.
     */
    private fun updateMenuItem(activity: Activity?, custom: CustomElementStore) {
        val title = custom.idStore?.titleId?.let { getLiveString(activity, it) }
        if (custom.idStore?.update == Update.AUTO) {
            title?.let {
                custom.menuItem?.title = title
            }
        }
        custom.idStore?.dataReady?.notify(custom.menuItem, title)
    }

    /**
     * The entry name is looked up in the Restring repository for the current language. A null or
     * empty result falls back to the app's own resource string. A null activity yields null, so
     * callers leave the title as it is.
     */
    private fun getLiveString(activity: Activity?, resourceId: Int): String? {
        if (activity == null) return null
        val idName = activity.resources.getResourceName(resourceId)
        val key = getKey(idName)
        val value = RestringReader.repository.getString(RestringReader.currentLanguage, key)
        return if (value == null || value.isEmpty()) {
            activity.getString(resourceId)
        } else {
            value
        }
    }

    /**
     * Text, hint and error strings are resolved only for ids above -1. In AUTO mode, a TextView
     * gets its text, or its hint only when the text value is null or empty. A TextInputLayout gets
     * each non-empty value. dataReady is notified twice: first with the view and the three values,
     * then with the single string and the string list.
     */
    private fun updateViews(views: List<View>) {
        views.forEach { view ->
            val ids = DataHandler.map[view]
            if (ids != null) {
                if (ids.update != Update.NO_UPDATE) {
                    val textValue = if (ids.textId > -1) view.context.getString(ids.textId) else null
                    val hintValue = if (ids.hintId > -1) view.context.getString(ids.hintId) else null
                    val errorValue = if (ids.errorId > -1) view.context.getString(ids.errorId) else null

                    // View types other than TextView and TextInputLayout, or modes other than
                    // AUTO, fall through unchanged but are still notified below.
                    when {
                        view is TextView && ids.update == Update.AUTO -> {
                            when {
                                textValue != null && textValue.isNotEmpty() -> view.text =
                                    textValue
                                hintValue != null && hintValue.isNotEmpty() -> view.hint =
                                    hintValue
                            }
                        }
                        view is TextInputLayout && ids.update == Update.AUTO -> {
                            if (textValue != null && textValue.isNotEmpty()) {
                                // The text goes to the descendant with id R.id.text, such as its
                                // edit field, rather than to the layout itself; without one it is
                                // skipped.
                                view.findViewById<TextView>(R.id.text)?.text = textValue
                            }
                            if (hintValue != null && hintValue.isNotEmpty()) {
                                view.hint = hintValue
                            }

                            if (errorValue != null && errorValue.isNotEmpty()) {
                                view.error = errorValue
                            }
                        }
                    }
                    ids.dataReady?.notify(view, textValue, hintValue, errorValue)

                    val stringValue =
                        if (ids.stringId > -1) view.context.getString(ids.stringId) else null

                    val stringsValue = ids.stringsId.map {
                        RespressoText(view.context.getString(it.id), it.TAG)
                    }

                    ids.dataReady?.notify(stringValue, stringsValue.toTypedArray())

                }
            }
        }
    }

    /**
     * Attaches one ScrollListener to every RecyclerView under the content root and records it in
     * listenerMap.
     */
    fun addListeners(context: Activity) {
        val rootView = context.findViewById<ViewGroup>(android.R.id.content)
        checkRecyclerListView(rootView, visibleViews, context, true)
    }

    /**
     * Walks the same tree and detaches the stored listener from each RecyclerView found, then
     * drops its map entry.
     */
    fun removeListeners(context: Activity) {
        val rootView = context.findViewById<ViewGroup>(android.R.id.content)
        checkRecyclerListView(rootView, visibleViews, context, false)
    }


    /**
     * A recursive walk mirroring checkViewGroups, where add chooses between attaching and
     * detaching. The found list is passed through and returned unchanged. RecyclerView is itself a
     * ViewGroup, so lists nested inside it are visited too.
     */
    private fun checkRecyclerListView(
        viewGroup: ViewGroup,
        found: ArrayList<View>,
        activity: Activity,
        add: Boolean
    ): ArrayList<View> {
        val len = viewGroup.childCount
        for (i in 0 until len) {
            val v = viewGroup.getChildAt(i)

            when {
                v is RecyclerView -> {
                    if (add) {
                        val listener = ScrollListener(activity)
                        listenerMap[v] = listener
                        v.addOnScrollListener(listener.listener)
                    } else {
                        val listener = listenerMap[v]
                        listener?.let {
                            v.removeOnScrollListener(listener.listener)
                        }
                        listenerMap.remove(v)
                    }
                }
            }
            if (v is ViewGroup) {
                checkRecyclerListView(v, found, activity, add)
            }
        }
        return found
    }

}
