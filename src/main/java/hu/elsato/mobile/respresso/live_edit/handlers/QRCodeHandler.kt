/*
 * Holds one fixed code string, exposed as a constant.
 */
package hu.elsato.mobile.respresso.live_edit.handlers

object QRCodeHandler {
    val code: String = "123456"
}
