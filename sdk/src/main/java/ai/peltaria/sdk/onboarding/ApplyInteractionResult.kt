package ai.peltaria.sdk.onboarding

/**
 * Apply an interaction result to current state. Returns the patched inputValues,
 * field config patches, and advance flag.
 */
fun applyInteractionResult(
    result: ElementInteractionResult,
    inputValues: Map<String, Any>
): AppliedInteraction {
    // Copies the input first so the caller's map is never mutated; patches overwrite matching
    // keys.
    val updatedValues = inputValues.toMutableMap()
    result.inputValuePatches?.let { patches ->
        updatedValues.putAll(patches)
    }

    // Null field patches become an empty map, so callers need no null check.
    return AppliedInteraction(
        inputValues = updatedValues,
        fieldConfigPatches = result.fieldConfigPatches ?: emptyMap(),
        shouldAdvance = result.advance
    )
}
