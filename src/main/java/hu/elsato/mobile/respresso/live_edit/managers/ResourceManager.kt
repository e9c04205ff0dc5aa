/*
 * Picks the localization category out of lock-file content and caches it, and writes string maps
 * into Restring. A map can be written as a replacement for a language, with keys converted only
 * when it is persisted. It can also be merged into the current language's existing strings, which
 * are then written back without persisting.
 */
package hu.elsato.mobile.respresso.live_edit.managers

import com.ice.restring.Restring
import com.ice.restring.RestringReader

import hu.elsato.mobile.respresso.live_edit.exception.RespressoException
import hu.elsato.mobile.respresso.live_edit.models.respresso.LockContent
import hu.elsato.mobile.respresso.live_edit.models.respresso.ResourceCategory
import hu.elsato.mobile.respresso.live_edit.utils.KeyUtils

object ResourceManager {

    /**
     * Set only by getLocalization and stays null until that call succeeds.
     */
    internal var localization: ResourceCategory? = null

    /**
     * Throws RespressoException with LOCK_FILE_CANNOT_READ when no category is named
     * "localization"; the cached field then keeps its previous value.
     */
    internal fun getLocalization(lockContent: LockContent): ResourceCategory {
        getResourceCategory(lockContent.categories, "localization")?.let {
            localization = it
            return it
        } ?: throw RespressoException(RespressoException.Reason.LOCK_FILE_CANNOT_READ, "Unable to read respresso lock file's content")
    }

    private fun getResourceCategory(resourceCategories: List<ResourceCategory>, resourceType: String): ResourceCategory? {
        // If several categories share the name, the first one in list order wins.
        return resourceCategories.firstOrNull { it.name == resourceType }
    }

    fun updateLocalization(language: String, newStrings: Map<String, String>, persist: Boolean) {
        if (persist) {
            Restring.setStrings(language, KeyUtils.createAndroidCompatibleKeys(newStrings), persist)
        } else Restring.setStrings(language, newStrings, persist)
    }

    // Only keys already present for the current language are overwritten
    fun mergeLocalization(newStrings: Map<String, String>) {
        val language = RestringReader.currentLanguage
        val map = RestringReader.repository.getStrings(language)
        // Keys are converted before lookup so they match the stored keys. Example: if the stored
        // map holds "a" and "b" and the converted input holds "a" and "c", only "a" is updated and
        // "c" is dropped.
        KeyUtils.createAndroidCompatibleKeys(newStrings)
                .forEach { (key, value) -> if (map.containsKey(key)) map[key] = value }
        // Passes false, so no key conversion is applied again and the merged map is not persisted.
        updateLocalization(language, map, false)
    }

}
