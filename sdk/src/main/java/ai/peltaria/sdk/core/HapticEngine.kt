package ai.peltaria.sdk.core

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Each type maps to a platform haptic constant that View.performHapticFeedback plays.
 */
internal enum class HapticType(val feedback: Int) {
    LIGHT(HapticFeedbackConstants.VIRTUAL_KEY),
    MEDIUM(HapticFeedbackConstants.KEYBOARD_TAP),
    HEAVY(HapticFeedbackConstants.LONG_PRESS),
    SELECTION(HapticFeedbackConstants.CLOCK_TICK),
    /**
     * CONFIRM and REJECT exist only from API 30 (R), so older devices get the closest older
     * constant instead.
     */
    SUCCESS(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY),
    WARNING(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) HapticFeedbackConstants.REJECT else HapticFeedbackConstants.LONG_PRESS),
    /**
     * ERROR plays the same feedback as WARNING on every API level.
     */
    ERROR(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) HapticFeedbackConstants.REJECT else HapticFeedbackConstants.LONG_PRESS);

    companion object {
        /** A config's type name, any case; an unknown name (e.g. "none") gives null. */
        fun fromString(value: String?): HapticType? = entries.firstOrNull { it.name.equals(value?.trim(), ignoreCase = true) }
    }
}

/** Haptics of a message, paywall or onboarding flow: each trigger names the [HapticType] it plays. */
data class HapticConfig(
    val enabled: Boolean = false,
    val triggers: HapticTriggers? = null,
) {
    companion object {
        fun fromMap(data: Map<String, Any?>): HapticConfig {
            val triggers = data["triggers"] as? Map<*, *>
            return HapticConfig(
                enabled = data["enabled"] as? Boolean ?: false,
                triggers = triggers?.let {
                    // A trigger value that is not a string is read as null, so that trigger plays
                    // nothing.
                    HapticTriggers(on_button_tap = it["on_button_tap"] as? String, on_plan_select = it["on_plan_select"] as? String)
                },
            )
        }
    }
}

data class HapticTriggers(
    val on_button_tap: String? = null,
    val on_plan_select: String? = null,
)

internal object HapticEngine {
    fun trigger(view: View?, type: HapticType) {
        // A null view plays nothing.
        view?.performHapticFeedback(type.feedback)
    }

    /** Plays the type that a trigger names, only when [config] is present and enabled. */
    fun triggerIfEnabled(view: View?, type: String?, config: HapticConfig?) {
        // This also covers a null config.
        if (config?.enabled != true) return
        HapticType.fromString(type)?.let { trigger(view, it) }
    }
}
