/*
 * Loads a config collection from an index document snapshot. When the index map under indexKey is
 * usable, each listed id is fetched from the item collection and parsed on its own. Otherwise the
 * whole config is read from a single mega-doc and parsed at once. On the index path, the extra
 * index parser first sees the raw index data and the prune callback gets the listed keys.
 * onComplete, when given, is called with true or false for each snapshot handled.
 */
package ai.peltaria.sdk.config

import ai.peltaria.sdk.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

internal class IndexSnapshotHandler(
    private val indexKey: String,
    private val pruneToKeys: ((Set<String>) -> Unit)?,
    private val indexPath: String,
    private val extraIndexParse: ((Map<String, Any>) -> Unit)?,
    private val megaDocPath: String,
    private val db: FirebaseFirestore,
    private val basePath: String,
    private val itemCollection: String,
    private val parseItem: (String, Map<String, Any>) -> Unit,
    private val onComplete: ((Boolean) -> Unit)?,
    private val parseMegaDoc: (Map<String, Any>) -> Unit
) : (DocumentSnapshot) -> Unit {
    override fun invoke(snapshot: DocumentSnapshot) {
        val indexData = snapshot.data
        @Suppress("UNCHECKED_CAST")
        val indexMap = if (indexData != null) indexData[indexKey] as? Map<String, Any> else null

        // An empty index is only used when there is a prune callback.
        if (indexData == null || indexMap == null || (indexMap.isEmpty() && pruneToKeys == null)) {
            // No usable index: fall back to the mega-doc.
            Log.debug("[$indexPath] No index found, falling back to mega-doc $megaDocPath")
            // Success is reported even if the mega-doc has no data, because a null map only skips
            // parsing.
            db.document("$basePath/$megaDocPath").get()
                .addOnSuccessListener { megaSnapshot ->
                    megaSnapshot.data?.let { parseMegaDoc(it) }
                    onComplete?.invoke(true)
                }
                .addOnFailureListener { e ->
                    Log.error("Failed to fetch $megaDocPath config: ${e.message}")
                    onComplete?.invoke(false)
                }
            return
        }

        Log.debug("[$indexPath] Found index with ${indexMap.size} items, fetching individually")
        extraIndexParse?.invoke(indexData)
        // Runs before any fetch is issued, so pruning happens before any item is parsed.
        pruneToKeys?.invoke(indexMap.keys.toSet())

        // Failed item fetches are logged here and fail the fetch below.
        val itemTasks = indexMap.keys.map { id ->
            db.document("$basePath/$itemCollection/$id").get()
                .addOnSuccessListener { itemSnapshot ->
                    itemSnapshot.data?.let { parseItem(id, it) }
                }
                .addOnFailureListener { e ->
                    Log.warning("[$indexPath] Failed to fetch item $id: ${e.message}")
                }
        }

        // whenAllComplete waits for failed fetches too; onComplete hears whether every item was read.
        Tasks.whenAllComplete(itemTasks)
            .addOnCompleteListener {
                // With three ids and one failed fetch this passes false, though the other two
                // items were already parsed.
                onComplete?.invoke(itemTasks.all { it.isSuccessful })
            }
    }
}
