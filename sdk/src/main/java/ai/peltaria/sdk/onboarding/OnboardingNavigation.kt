package ai.peltaria.sdk.onboarding

import android.util.Patterns

/**
 * A null or unknown id gives null, never -1.
 */
internal fun OnboardingFlowConfig.stepIndex(stepId: String?): Int? =
    steps.indexOfFirst { it.id == stepId }.takeIf { it >= 0 }

/**
 * The step after [index]: the target of the step's first next-step rule that holds on [responses],
 * else the next in order; null after the last step.
 */
internal fun OnboardingFlowConfig.nextStepIndex(index: Int, responses: Map<String, Any>): Int? {
    // A rule whose target step doesn't exist is skipped, even when it holds.
    val target = steps[index].config.next_step_rules.orEmpty().firstNotNullOfOrNull { rule ->
        stepIndex(rule.target_step_id)?.takeIf { rule.holds(responses) }
    }
    // A rule may point backwards or to the same step. With no rule, the last step gives null, e.g.
    // index 4 of 5 steps.
    return (target ?: (index + 1)).takeIf { it < steps.size }
}

/**
 * A condition is `{"field_id", "operator", "value"}` (operator equals, not_equals, contains,
 * greater_than, less_than; equals when absent). All conditions must hold, or one when [logic] is
 * "or"; a rule without conditions always holds.
 */
@Suppress("UNCHECKED_CAST")
internal fun NextStepRule.holds(responses: Map<String, Any>): Boolean {
    // A single condition given as a map is checked along with the list. Answers and values are
    // compared as text, so 3 equals "3" but not "3.0".
    val all = conditions.orEmpty() + listOfNotNull(condition as? Map<String, Any>)
    val check = { c: Map<String, Any> ->
        val answer = responses[c["field_id"]]
        // A multi-choice answer is a list: it equals a value that it holds.
        val answers = (answer as? List<*> ?: listOfNotNull(answer)).map { it.toString() }
        val expected = c["value"]?.toString()
        val number = answer?.toString()?.toDoubleOrNull()
        val limit = expected?.toDoubleOrNull()
        when (c["operator"] ?: "equals") {
            "equals" -> expected in answers
            "not_equals" -> expected !in answers
            "contains" -> expected != null && answers.any { it.contains(expected) }
            "greater_than" -> number != null && limit != null && number > limit
            "less_than" -> number != null && limit != null && number < limit
            else -> false
        }
    }
    return if (logic.equals("or", ignoreCase = true)) all.isEmpty() || all.any(check) else all.all(check)
}

/** The keys of the flow's responses that [this] step fills. */
internal fun OnboardingStep.responseKeys(): List<String> = when (type) {
    OnboardingStepType.QUESTION, OnboardingStepType.CHAT -> listOf(id)
    OnboardingStepType.FORM -> config.fields.orEmpty().map { it.id }
    else -> config.content_blocks.orEmpty().map { it.field_id ?: it.id }
}

internal fun FormField.isShown(values: Map<String, Any>): Boolean {
    val dependency = depends_on ?: return true
    val value = values[dependency.field_id]
    // With no value, the field shows for any filled value; null, "" and false hide it. Otherwise
    // the values are compared as text, e.g. true matches "true".
    return if (dependency.value == null) value != null && value != "" && value != false else value?.toString() == dependency.value
}

/** The message of each shown field of [fields] that is missing or breaks its rules, by field id. */
internal fun validateForm(fields: List<FormField>, values: Map<String, Any>): Map<String, String> =
    fields.filter { it.isShown(values) }.mapNotNull { field ->
        val value = values[field.id]
        // A non-string value such as a number or a list is checked only for presence. The length,
        // pattern and email rules apply to strings only.
        val text = value as? String ?: ""
        val rules = field.validation
        val message = when {
            // An unchecked checkbox (false) counts as missing, the same as an empty answer.
            value == null || value == "" || value == false -> if (field.required) "${field.label} is required" else null
            text.isEmpty() -> null
            // A pattern that is not a valid regex counts as passing.
            text.length < (rules?.min_length ?: 0) || text.length > (rules?.max_length ?: Int.MAX_VALUE) ||
                rules?.pattern?.let { runCatching { Regex(it).matches(text) }.getOrDefault(true) } == false ||
                (field.type == FormFieldType.EMAIL && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) ->
                rules?.message ?: "Enter a valid ${field.label}"
            else -> null
        }
        message?.let { field.id to it }
    }.toMap()
