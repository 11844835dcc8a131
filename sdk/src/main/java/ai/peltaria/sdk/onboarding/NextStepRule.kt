/*
 * Data for one next-step rule. Every field has a default, and @Keep stops code shrinking from
 * removing or renaming the class.
 */
package ai.peltaria.sdk.onboarding

import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.collections.immutable.ImmutableList

@Stable
@Keep
data class NextStepRule(
    val condition: Any? = null,
    val conditions: ImmutableList<Map<String, Any>>? = null,
    val logic: String? = null,
    val target_step_id: String = ""
)
