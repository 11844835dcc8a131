package ai.peltaria.sdk

/** How much the SDK logs; each level includes the ones after it. */
enum class LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    NONE,
}

/**
 * The SDK's log, written to logcat under the tag "PeltaRia". Messages below [level] are skipped;
 * the lambda overloads build their text only when it is written.
 */
internal object Log {
    private const val TAG = "PeltaRia"

    @Volatile
    var level: LogLevel = LogLevel.WARNING

    fun debug(message: String) = debug { message }
    fun info(message: String) = info { message }
    fun warning(message: String) = warning { message }
    fun error(message: String) = error { message }

    fun debug(message: () -> String) {
        if (enabled(LogLevel.DEBUG)) android.util.Log.d(TAG, message())
    }

    fun info(message: () -> String) {
        if (enabled(LogLevel.INFO)) android.util.Log.i(TAG, message())
    }

    fun warning(message: () -> String) {
        if (enabled(LogLevel.WARNING)) android.util.Log.w(TAG, message())
    }

    fun error(message: () -> String) {
        if (enabled(LogLevel.ERROR)) android.util.Log.e(TAG, message())
    }

    /**
     * Example: at WARNING, warning and error are written while debug and info are skipped; at NONE
     * nothing is written.
     */
    private fun enabled(at: LogLevel): Boolean = level != LogLevel.NONE && at.ordinal >= level.ordinal
}
