/*
 * Builds short-duration toasts whose view is inflated from a given layout, with the text placed
 * into that layout's AppCompatTextView of id text; the success and error variants differ only in
 * the layout they pass. The toast is returned unshown, so callers must call show themselves.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.widget.Toast
import hu.elsato.mobile.respresso.live_edit.R

object RespressoToast {
    fun makeSuccessText(context: Context?, text: CharSequence): Toast {
        return makeText(context, text, R.layout.toast_success)
    }

    fun makeErrorText(context: Context?, text: CharSequence): Toast {
        return makeText(context, text, R.layout.toast_error)
    }

    fun makeText(context: Context?, text: CharSequence, layout: Int): Toast {
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_SHORT
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root, the inflated view gets no parent layout params.
        val view = inflater.inflate(layout, null)
        view.findViewById<AppCompatTextView>(R.id.text).text = text
        toast.view = view
        return toast
    }
}
