package ai.peltaria.sdk

import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import java.io.File

/**
 * Points the Firestore stand-in at a copy of the shared test tree `firestore/tree.json`, changed by
 * [edit]; call it again on the returned file to change the tree later. [clearConfigTree] takes it away.
 */
internal fun useConfigTree(file: File? = null, edit: (JSONObject) -> Unit = {}): File {
    // A given file is rewritten in place from its own text, so each edit builds on the earlier
    // ones.
    val target = file ?: File.createTempFile("tree", ".json").apply { deleteOnExit() }
    val source = file?.readText() ?: ConfigTreeMarker::class.java.getResource("/firestore/tree.json")!!.readText()
    target.writeText(JSONObject(source).also(edit).toString())
    System.setProperty(FirebaseFirestore.TREE_PROPERTY, target.path)
    return target
}

internal fun clearConfigTree() {
    System.clearProperty(FirebaseFirestore.TREE_PROPERTY)
}

/**
 * Serves only as a class to load the test resource from.
 */
private object ConfigTreeMarker
