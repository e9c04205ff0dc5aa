/*
 * Resolves string resource ids through a Context and hands the result to one registered listener,
 * either as a single string or as RespressoText items tagged with each entry's TAG. Assigning any
 * of the four listener properties immediately calls invokeFirst, which builds the values and
 * passes them to notify, so setting a listener triggers a delivery each time. notify then picks
 * exactly one listener in a fixed priority order.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.content.Context
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoStrings
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoText

class CustomReadyManager(private var texts: Array<RespressoStrings> = arrayOf(), context: Context): DataReadyManager() {

    /**
     * This body runs after the property initializers, so the null default of text does not
     * overwrite the stored id.
     */
    constructor(text: Int, context: Context): this(arrayOf(), context){
        this.text = text
    }
    private var context: Context? = context
    private var text: Int? = null

    var dataReadyText: ((String?) -> Unit)? = null
        set(value) {
            field = value
            invokeFirst()
        }
    var dataReadyTexts: ((Array<RespressoText>?) -> Unit)? = null
        set(value) {
            field = value
            invokeFirst()
        }
    var onDataReadyText: DataReadyText? = null
        set(value) {
            field = value
            invokeFirst()
        }
    var onDataReadyTexts: DataReadyTexts? = null
        set(value) {
            field = value
            invokeFirst()
        }

    private fun invokeFirst(){
        // The texts branch runs only without a single text id, so the Int constructor delivers its
        // string alone.
        texts.takeIf { text == null }?.let { values ->
            notify(null, values.map { RespressoText(context?.getString(it.id), it.TAG) }.toTypedArray())
        }
        // A null context makes getString unreachable, so the listener then receives null.
        text?.let { id ->
            notify(context?.getString(id), null)
        }
    }

    /**
     * Checked in order: text lambda, text interface, texts lambda, texts interface; the first
     * non-null one alone is called, receiving only its own argument from this call.
     */
    override fun notify(text: String?, texts: Array<RespressoText>?) :Boolean{
        val textCallback = dataReadyText
        val textListener = onDataReadyText
        val textsCallback = dataReadyTexts
        val textsListener = onDataReadyTexts
        return when {
            textCallback != null -> {
                textCallback(text)
                true
            }
            textListener != null -> {
                textListener.onDataReady(text)
                true
            }
            textsCallback != null -> {
                textsCallback(texts)
                true
            }
            textsListener != null -> {
                textsListener.onDataReady(texts)
                true
            }
            else -> false
        }
    }
}
