package ai.peltaria.sdk.onboarding

import androidx.annotation.Keep
import androidx.compose.runtime.Immutable

/** A step of an onboarding flow; its [type] says how [config] shows. */
@Immutable
@Keep
@ConsistentCopyVisibility
data class OnboardingStep internal constructor(
    val id: String,
    val type: OnboardingStepType,
    internal val config: StepConfig,
    internal val hook: StepHookConfig? = null,
)

/**
 * A step's hook, run before the step advances: the app's [PeltaRiaOnboardingDelegate] ("client") or a
 * POST to [webhook_url] ("server"), tried again up to [retry_count] times when it fails.
 */
internal data class StepHookConfig(
    val type: String,
    val webhook_url: String? = null,
    val timeout_ms: Int? = null,
    val retry_count: Int? = null,
)

/**
 * value is the type's name in the flow config, and it is sent to hooks as step_type.
 */
enum class OnboardingStepType(val value: String) {
    QUESTION("question"),
    VALUE_PROP("value_prop"),
    FORM("form"),
    CHAT("chat"),
    CONTENT("content");

    internal companion object {
        // A type the SDK doesn't know shows as a content step: its heading, blocks and continue.
        fun from(value: Any?): OnboardingStepType = entries.firstOrNull { it.value == value } ?: CONTENT
    }
}

/** Whether a question step takes one option or several. */
internal enum class SelectionMode {
    SINGLE,
    MULTIPLE,
}

/** A point of a value-prop step. */
@Immutable
internal data class ValuePropItem(
    val title: String,
    val subtitle: String? = null,
    val icon: String? = null,
)

/**
 * A block of a content step. An input block keeps its value under [field_id] (else [id]) in the
 * step's input values.
 */
@Immutable
@Keep
data class ContentBlock(
    val id: String,
    val type: String,
    val label: String? = null,
    val field_id: String? = null,
    val field_label: String? = null,
    val field_required: Boolean? = null,
    val field_config: Map<String, Any>? = null,
    val field_style: FormFieldStyle? = null,
    // Colours and corners of the social login buttons.
    val accent_color: String? = null,
    val bg_color: String? = null,
    val button_corner_radius: Double? = null,
)

/** A short label drawn on a select option, e.g. "Popular". */
@Immutable
data class OptionBadge(
    val text: String,
    val bg_color: String? = null,
    val text_color: String? = null,
)

/** The app's part in an onboarding flow, handed to [OnboardingActivity.start]. */
interface PeltaRiaOnboardingDelegate {
    /**
     * The client hook of a step (`"hook": {"type": "client"}`), asked when the step is continued:
     * [responses] holds all answers so far, [stepData] those of this step. A spinner shows while it
     * takes long.
     */
    suspend fun onBeforeStepAdvance(
        flowId: String,
        stepId: String,
        stepIndex: Int,
        stepType: String,
        responses: Map<String, Any>,
        stepData: Map<String, Any>,
    ): StepAdvanceResult
}

/**
 * value is the field type's name in the flow config.
 */
internal enum class FormFieldType(val value: String) {
    TEXT("text"),
    EMAIL("email"),
    PHONE("phone"),
    NUMBER("number"),
    SELECT("select"),
    CHECKBOX("checkbox"),
    SIGNATURE("signature"),
    RATING("rating");

    companion object {
        /**
         * Unlike OnboardingStepType.from, an unknown type gives null rather than a fallback.
         * Matching is exact and case-sensitive.
         */
        fun from(value: Any?): FormFieldType? = entries.firstOrNull { it.value == value }
    }
}

/** Rules a filled text field must meet; [message] is shown when one fails. */
internal data class FormFieldValidation(
    val pattern: String? = null,
    val min_length: Int? = null,
    val max_length: Int? = null,
    val message: String? = null,
)

internal data class FormFieldOption(
    val value: String,
    val label: String,
)

/** The field shows only when the field [field_id] holds [value] (any value when null). */
internal data class FormFieldDependency(
    val field_id: String,
    val value: String? = null,
)

// A field's extra settings; no view reads a field of them yet, so they hold none.
internal class FormFieldConfig

/** How an input block's field draws: colours as hex, the corner radius in dp. */
@Immutable
data class FormFieldStyle(
    val corner_radius: Double? = null,
    val border_color: String? = null,
    val text_color: String? = null,
    val bg_color: String? = null,
)
