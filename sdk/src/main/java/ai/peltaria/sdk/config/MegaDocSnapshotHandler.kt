/*
 * Parses a fetched mega-doc when it has data and reports true either way, so a missing document
 * still counts as success.
 */
package ai.peltaria.sdk.config

import com.google.firebase.firestore.DocumentSnapshot

internal class MegaDocSnapshotHandler(
    private val onComplete: ((Boolean) -> Unit)?,
    private val parseMegaDoc: (Map<String, Any>) -> Unit
) : (DocumentSnapshot) -> Unit {
    override fun invoke(megaSnapshot: DocumentSnapshot) {
        megaSnapshot.data?.let { parseMegaDoc(it) }
        onComplete?.invoke(true)
    }
}
