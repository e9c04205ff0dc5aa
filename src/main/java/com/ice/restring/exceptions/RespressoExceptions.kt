/*
 * Wraps a caught exception as an unchecked one tagged with an RException, so its message can name
 * the likely cause.
 */
package com.ice.restring.exceptions

/**
 * This exception has been thrown because of some Respresso specific error
 */
class RespressoExceptions(val e: Exception, val reason: RException) : RuntimeException(e) {

    /**
     * The TranformManager origin replaces the message with a hint about initialising in onCreate;
     * any other origin keeps the inherited message.
     */
    override fun getLocalizedMessage(): String =
        if (reason == RException.TranformManager) {
            "Respresso view inflate Exception. Did you init Respresso in application onCreate?"
        } else super.getLocalizedMessage()

}
