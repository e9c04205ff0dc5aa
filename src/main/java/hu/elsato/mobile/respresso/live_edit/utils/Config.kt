/*
 * Declares a mutable top-level flag, isPreRelease, that starts as true.
 */
package hu.elsato.mobile.respresso.live_edit.utils

var isPreRelease = true
