// Stand-in for Play services Tasks (com.google.android.gms.tasks): the members the SDK calls. A task
// is complete when it is made (the Firestore stand-in reads at once); its listeners run later on the
// main thread, as the real ones do by default.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply {
        if (exception == null) post { listener.onSuccess(result as T) }
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply {
        exception?.let { e -> post { listener.onFailure(e) } }
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply { post { listener.onComplete(this) } }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

object Tasks {
    /** A task that completes, successfully, once all of [tasks] have completed, failed ones too. */
    @JvmStatic
    fun whenAllComplete(tasks: Collection<Task<*>>): Task<List<Task<*>>> = Task(tasks.toList(), null)
}
