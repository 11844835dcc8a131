/*
 * Pairs a question ID with an answer of any type and optional metadata.
 */
package ai.peltaria.sdk

data class SurveyResponse(
    val questionId: String,
    val answer: Any,
    val metadata: Map<String, Any>? = null,
)
