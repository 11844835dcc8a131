package ai.peltaria.sdk.onboarding

internal object RequiredFieldGate {

    /**
     * Pre-CTA validation gate.
     *
     * 1. Every summary_screen stat with input != "none" and required == true
     *    must have a non-empty value for its field_id (unless `default` is set).
     * 2. Any input block carrying a non-zero `min_selections` must have
     *    >= that many selections.
     * 3. Any input block with `field_required == true` must be filled.
     *
     * Returns (true, null) when everything passes, otherwise (false, id or label
     * of the first failing field).
     */
    fun evaluate(
        blocks: List<ContentBlock>,
        inputValues: Map<String, Any>
    ): Pair<Boolean, String?> {
        // (1) Summary-required check
        for (block in blocks) {
            if (block.type != "summary_screen") continue
            val stats = block.field_config?.get("summary_stats") as? List<*> ?: continue
            for (entry in stats) {
                val stat = entry as? Map<*, *> ?: continue
                val input = stat["input"] as? String ?: continue
                if (input == "none") continue
                // Compared as text, so both a boolean true and the string "true" count as
                // required.
                val required = stat["required"]?.toString() == "true"
                if (!required) continue
                val fieldId = stat["field_id"] as? String
                if (fieldId.isNullOrEmpty()) continue
                val defaultValue = stat["default"]
                // Any non-null default satisfies the stat, even an empty string.
                if (defaultValue != null) continue
                val value = inputValues[fieldId]
                // Only null or an empty string is missing here; numbers, lists and other values
                // always pass.
                val isMissing = when (value) {
                    null -> true
                    is String -> value.isEmpty()
                    else -> false
                }
                if (isMissing) {
                    return Pair(false, fieldId)
                }
            }
        }

        // (2) min_selections check
        for (block in blocks) {
            // A non-numeric or absent min_selections becomes 0 and skips the block.
            val minimum = (block.field_config?.get("min_selections") as? Number)?.toInt() ?: 0
            if (minimum <= 0) continue
            val fieldId = block.field_id ?: block.id
            val value = inputValues[fieldId]
            // A single non-empty answer (e.g. a single select's option id) counts as one selection.
            val count = when (value) {
                is List<*> -> value.size
                null, "" -> 0
                else -> 1
            }
            if (count < minimum) {
                val label = block.field_label ?: block.label ?: fieldId
                return Pair(false, label)
            }
        }

        // (3) field_required check
        for (block in blocks) {
            // Summary screens are checked per stat in step one, not by block-level required.
            if (block.type == "summary_screen") continue
            val required = block.field_required == true
            if (!required) continue
            val fieldId = block.field_id ?: block.id
            val value = inputValues[fieldId]
            val isMissing = when (value) {
                null -> true
                is String -> value.isEmpty()
                is Map<*, *> -> value.isEmpty()
                is List<*> -> value.isEmpty()
                is Boolean -> block.type == "agreement" && value == false
                else -> false
            }
            if (isMissing) {
                val label = block.field_label ?: block.label ?: fieldId
                return Pair(false, label)
            }
        }

        // Checks run in order, so a failing summary stat is reported before any other failure.
        return Pair(true, null)
    }
}
