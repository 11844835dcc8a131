package ai.peltaria.sdk.feedback

import ai.peltaria.sdk.SurveyResponse

/** The answer to one question; the question views answer with the rating tapped. */
typealias SurveyAnswer = SurveyResponse

/** A survey: its questions, presented by id or [delay_seconds] after the event [trigger_event] is tracked. */
data class SurveyConfig(
    val questions: List<SurveyQuestion>,
    val trigger_event: String? = null,
    val delay_seconds: Long = 0,
) {
    companion object {
        /** Null for a survey left without a question the SDK can show. */
        fun fromMap(data: Map<String, Any?>): SurveyConfig? {
            // Entries that are not maps, and questions fromMap rejects, are dropped.
            val questions = (data["questions"] as? List<*>).orEmpty()
                .mapNotNull { (it as? Map<*, *>)?.let(SurveyQuestion::fromMap) }
            if (questions.isEmpty()) return null
            return SurveyConfig(
                questions = questions,
                trigger_event = data["trigger_event"] as? String,
                delay_seconds = (data["delay_seconds"] as? Number)?.toLong() ?: 0,
            )
        }
    }
}

/** A question of type [RATING] or [CSAT], the types that have a view. */
data class SurveyQuestion(
    val id: String,
    val text: String,
    val type: String,
    val ratingConfig: RatingConfig? = null,
    val csatConfig: CSATConfig? = null,
) {
    companion object {
        const val RATING = "rating"
        const val CSAT = "csat"

        /** Null for a question without id or text, or of a type without a view. */
        fun fromMap(data: Map<*, *>): SurveyQuestion? {
            val id = data["id"] as? String ?: return null
            val text = data["text"] as? String ?: return null
            // Only the exact lowercase "rating" or "csat" is accepted.
            val type = (data["type"] as? String)?.takeIf { it == RATING || it == CSAT } ?: return null
            val rating = (data["rating_config"] as? Map<*, *>)?.let {
                // Unset fields default to 5 points and the "star" style.
                RatingConfig(it.int("max_rating") ?: 5, it["style"] as? String ?: "star", it.int("max"), it["icon"] as? String)
            }
            val csat = (data["csat_config"] as? Map<*, *>)?.let {
                CSATConfig(it.int("max_rating") ?: 5, it["style"] as? String ?: "star", it.int("scale"))
            }
            return SurveyQuestion(id, text, type, rating, csat)
        }

        /**
         * Any JSON number is truncated to an Int, so 4.9 becomes 4.
         */
        private fun Map<*, *>.int(key: String): Int? = (this[key] as? Number)?.toInt()
    }
}
