package ai.peltaria.sdk.core

import ai.peltaria.sdk.PeltaRia

/** The values that placeholders read, as nested maps. */
internal class TemplateContext(private val values: Map<String, Any?>) {
    /** The value at a dotted path such as "user.address.city", or null when a step is missing. */
    fun resolve(path: String): Any? =
        path.split('.').fold<String, Any?>(values) { node, key -> (node as? Map<*, *>)?.get(key) }
}

/**
 * Fills `{{key}}` placeholders in config texts. Keys are dotted paths: `user.id`,
 * `user.anonymous_id` and `user.<trait>` for each trait of [PeltaRia.identify], nested traits
 * further dotted (`user.address.city`).
 */
internal object TemplateEngine {
    /**
     * Only word characters and dots form a key, with spaces allowed inside the braces. "{{
     * user.plan }}" is filled, but "{{user-plan}}" stays as typed.
     */
    private val PLACEHOLDER = Regex("""\{\{\s*([\w.]+)\s*\}\}""")

    fun buildContext(): TemplateContext {
        val identity = PeltaRia.identity
        // Added last, so "id" and "anonymous_id" win over traits of the same name.
        val user = identity.traits.orEmpty() + mapOf("id" to identity.userId, "anonymous_id" to identity.anonId)
        return TemplateContext(mapOf("user" to user))
    }

    /** A key with no value leaves nothing in the text, so no placeholder reaches the user. */
    fun interpolate(text: String, context: TemplateContext): String =
        PLACEHOLDER.replace(text) { context.resolve(it.groupValues[1])?.toString().orEmpty() }
}
