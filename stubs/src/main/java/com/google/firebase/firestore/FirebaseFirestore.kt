// Stand-in for Firebase Firestore (com.google.firebase.firestore): the members the SDK calls, over a
// local JSON document tree. The file is named by the system property `stubs.firestore.tree`: one JSON
// object whose keys are document paths ("apps/KEY/config/flags_index") and whose values are the
// documents' fields. Each get() reads the file anew. A missing document gives a snapshot with no data;
// an unset or unreadable file fails the task, as Firestore fails when offline with nothing cached.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FirebaseFirestore private constructor() {
    /**
     * Any path is accepted here; Firestore throws unless the path has an even number of segments.
     */
    fun document(documentPath: String): DocumentReference = DocumentReference(documentPath)

    companion object {
        const val TREE_PROPERTY = "stubs.firestore.tree"
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class DocumentReference internal constructor(val path: String) {
    fun get(): Task<DocumentSnapshot> = try {
        val file = System.getProperty(FirebaseFirestore.TREE_PROPERTY)?.let(::File)
            ?: throw IllegalStateException("Firestore unavailable: ${FirebaseFirestore.TREE_PROPERTY} is not set")
        @Suppress("UNCHECKED_CAST")
        val data = JSONObject(file.readText()).optJSONObject(path)?.let { fromJson(it) as Map<String, Any> }
        Task(DocumentSnapshot(data), null)
    } catch (e: Exception) {
        Task(null, e)
    }

    /** JSON to the types Firestore hands out: maps, lists, Long for whole numbers, null. */
    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        is Int -> value.toLong()
        JSONObject.NULL -> null
        else -> value
    }
}

class DocumentSnapshot internal constructor(val data: Map<String, Any>?)
