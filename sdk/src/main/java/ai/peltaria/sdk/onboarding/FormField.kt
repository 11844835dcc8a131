/*
 * Holds one form input's description in read-only properties; id, type and label must be given,
 * and every other property defaults to null, or false for required.
 */
package ai.peltaria.sdk.onboarding

import kotlinx.collections.immutable.ImmutableList

/**
 * Data-class equality and copy cover all eleven properties, config_raw included.
 */
internal data class FormField(
    val id: String,
    val type: FormFieldType,
    val label: String,
    val placeholder: String? = null,
    val required: Boolean = false,
    val validation: FormFieldValidation? = null,
    val options: ImmutableList<FormFieldOption>? = null,
    val config: FormFieldConfig? = null,
    /** Raw JSON config map for the field. */
    val config_raw: Map<String, Any?>? = null,
    val depends_on: FormFieldDependency? = null,
    val style: FormFieldStyle? = null
)
