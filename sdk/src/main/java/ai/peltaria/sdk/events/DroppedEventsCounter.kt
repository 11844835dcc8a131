/*
 * Keeps a running total of dropped events in SharedPreferences under one lock; until init runs,
 * writes do nothing and reads return zero. Callers can add to the total, read it with or without
 * clearing it, or take back part of it.
 */
package ai.peltaria.sdk.events

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists the count of dropped events. The counter survives process kill
 * via SharedPreferences.
 */
internal object DroppedEventsCounter {
    private const val PREFS = "peltaria_dropped_events"
    private const val KEY = "dropped"

    private var prefs: SharedPreferences? = null
    private val lock = Any()

    fun init(context: Context) {
        synchronized(lock) {
            // Only the first init takes effect; later calls keep the preferences already opened.
            if (prefs == null) {
                prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            }
        }
    }

    fun increment(n: Int) {
        if (n <= 0) return
        synchronized(lock) {
            prefs?.let { p ->
                p.edit().putInt(KEY, p.getInt(KEY, 0) + n).apply()
            }
        }
    }

    fun getAndReset(): Int {
        synchronized(lock) {
            val p = prefs ?: return 0
            val c = p.getInt(KEY, 0)
            if (c > 0) p.edit().putInt(KEY, 0).apply()
            return c
        }
    }

    fun peek(): Int {
        synchronized(lock) {
            return prefs?.getInt(KEY, 0) ?: 0
        }
    }

    fun subtract(n: Int) {
        if (n <= 0) return
        synchronized(lock) {
            prefs?.let { p ->
                val cur = p.getInt(KEY, 0)
                // Clamped at zero, so subtracting 5 from a stored 3 stores 0, not -2.
                p.edit().putInt(KEY, maxOf(0, cur - n)).apply()
            }
        }
    }
}
