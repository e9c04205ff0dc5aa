/*
 * Update modes an IdStore carries; IdStore starts at AUTO.
 */
package hu.elsato.mobile.respresso.live_edit.models.store

enum class Update {
    NO_UPDATE,
    AUTO,
    NOTIFY}
