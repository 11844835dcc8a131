package ai.peltaria.sdk.events

import android.content.Context
import android.content.SharedPreferences

/**
 * Monotonic per-device sequence counter.
 *
 * Persists a counter via SharedPreferences so it survives app process kills.
 * The counter is reserved in blocks of 100 to avoid writing to disk on every
 * event — if the process is killed mid-block at most 100 numbers are skipped.
 */
internal object ClientSeqCounter {
    private const val PREFS = "peltaria_client_seq"
    private const val KEY = "client_seq"
    private const val BLOCK = 100L

    private var prefs: SharedPreferences? = null
    private var current: Long = 0
    private var ceiling: Long = 0
    private var loaded: Boolean = false
    private val lock = Any()

    fun init(context: Context) {
        synchronized(lock) {
            prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            loaded = false
        }
    }

    /**
     * Returns the next sequence number. Returns a non-persisted value if the
     * counter has not been initialized.
     */
    fun next(): Long {
        synchronized(lock) {
            val p = prefs
            // Without init the counter is memory-only and starts again from 1 in each process.
            if (p == null) {
                current += 1
                return current
            }
            // First use after init reads the stored ceiling and restarts from it, so numbers never
            // repeat across restarts.
            if (!loaded) {
                current = p.getLong(KEY, 0L)
                ceiling = current
                loaded = true
            }
            current += 1
            // Disk is written only when the block is used up: from stored 200, numbers 201 to 300
            // follow one write of 301.
            if (current > ceiling) {
                ceiling = current + BLOCK
                // Synchronous commit keeps the ceiling on disk before any number in the new block
                // is handed out.
                p.edit().putLong(KEY, ceiling).commit()
            }
            return current
        }
    }
}
