/*
 * Tags an exception with its origin so RespressoExceptions can pick a matching message.
 */
package com.ice.restring.exceptions

/**
 * Used so you can discern from what point the restring exception is being thrown.
 */
enum class RException {

    TranformManager,
}
