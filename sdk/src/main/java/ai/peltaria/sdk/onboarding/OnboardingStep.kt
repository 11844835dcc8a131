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
)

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
    // Colours and corners of the social login buttons.
    val accent_color: String? = null,
    val bg_color: String? = null,
    val button_corner_radius: Double? = null,
)

// An option's badge; no view reads a field of it yet, so it holds none.
class OptionBadge

/** The app's part in an onboarding flow, handed to [OnboardingActivity.start]. */
interface PeltaRiaOnboardingDelegate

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

// A field's extra settings and style; no view reads a field of them yet, so they hold none.
internal class FormFieldConfig
internal class FormFieldStyle
