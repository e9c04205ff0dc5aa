/*
 * An exception tagged with a Reason. Its localized message is fixed text for server-response
 * errors and the custom message for sync errors, empty if that is null; other reasons get the
 * default message, which is the custom message, again empty if that is null.
 */
package hu.elsato.mobile.respresso.live_edit.exception

class RespressoException(val reason: Reason, val customMessage: String?) : Exception(customMessage) {
  enum class Reason {
    UNRECOGNIZABLE_OBJECT_DECLARATION,
    SYNC_ERROR,
    ERROR,
    LOCK_FILE_CANNOT_READ,
    UNSUPPORTED_CONTEXT,
  }

  override fun getLocalizedMessage(): String =
    when (reason) {
      Reason.UNRECOGNIZABLE_OBJECT_DECLARATION -> "Server response error. Try it again after some minutes"
      Reason.SYNC_ERROR -> customMessage ?: ""
      // A null customMessage shows up here as the text "null".
      Reason.UNSUPPORTED_CONTEXT -> "Conext is Unsupported $customMessage"
      else -> super.getLocalizedMessage() ?: ""
    }
}
