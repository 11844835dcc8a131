/*
 * Calls onboarding block pieces directly instead of through a flow. It covers the social login
 * callback, the ruler and drum drag handlers, measurement snapping and unit conversion, the
 * signature commit, chat config parsing and the date part taps. Most cases build their own state
 * holders and invoke the handler objects as functions. They then compare the state those handlers
 * changed.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class OnboardingBlockRulesTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun aSocialProviderTapIsReportedAsTheBlocksAction() {
        val heard = mutableListOf<String>()
        val providers = listOf(mapOf("type" to "google"), mapOf("type" to "email"), mapOf("type" to "apple", "enabled" to false))
        val block = ContentBlock("login", "social_login", field_config = mapOf("button_style" to "outlined", "providers" to providers))
        // The renderer's callback receives the block id, the action name and the value, and the
        // test logs them as one line.
        compose.setContent { ContentBlockRendererView(block, mutableMapOf()) { id, action, value -> heard += "$id $action $value" } }
        compose.onNodeWithText("Continue with Apple").assertDoesNotExist()
        compose.onNodeWithText("Continue with Google").performClick()
        compose.onNodeWithText("Continue with Email").performClick()
        // Google reports social_login. Email reports email_login and then social_login, each with
        // its provider type. The disabled Apple provider is never rendered.
        assertEquals(listOf("login social_login google", "login email_login email", "login social_login email"), heard)
    }

    @Test
    fun dragAccumulatorsStepATickAtATimeKeepTheRestAndClampAtTheEnds() {
        val change = PointerInputChange(PointerId(0), 0, Offset.Zero, true, 0, Offset.Zero, false, false)
        val values = listOf(0.0, 1.0, 2.0, 3.0)
        val selected = mutableIntStateOf(1)
        val acc = Ref.FloatRef()
        val onPick = { value: Double -> selected.intValue = values.indexOf(value) }
        val ruler = MeasurementRulerDragHandler(acc, selected, values, onPick)
        // From index 1, a -40 drag moves the ruler to index 3 and leaves -8 in the accumulator. A
        // second -40 at the last index clamps there and clears the accumulator to 0.
        ruler(change, -40f)
        assertEquals(3 to -8f, selected.intValue to acc.element)
        ruler(change, -40f)
        assertEquals(3 to 0f, selected.intValue to acc.element)
        // The drum moves the other way: +100 from index 3 goes down to index 0 with 10 left over.
        MeasurementDrumDragHandler(acc, selected, values, onPick)(change, 100f)
        assertEquals(0 to 10f, selected.intValue to acc.element)
        MeasurementDrumResetAccumulator(acc)()
        assertEquals(0f, acc.element)
    }

    @Test
    fun aMeasurementSnapsToItsUnitAndConvertsWithFactorAndOffset() {
        val fahrenheit = MeasurementUnit("f", "F", 32.0, 212.0, 0.5, 1, 1.8, 32.0)
        // 59.1 snaps to 59.0, and its base is (59 − 32) / 1.8 = 15. Below, 500 is clamped to the
        // unit's top of 212, whose base is (212 − 32) / 1.8 = 100.
        val snapshot = measurementSnapshot(mapOf("other" to 1), "temp", fahrenheit, 59.1)
        assertEquals(mapOf("value" to 59.0, "unit" to "f", "base_value" to 15.0), snapshot.payload)
        // The payload is stored under the field key, and the other entries in the input map are
        // kept.
        assertEquals(mapOf("other" to 1, "temp" to snapshot.payload), snapshot.inputValues)
        assertEquals(100.0, measurementSnapshot(emptyMap(), "temp", fahrenheit, 500.0).snappedBase, 0.0)
    }

    @Test
    fun aStrokeWithoutPointsStoresNothingAndOddChatMessagesAreLeftOut() {
        val values = mutableMapOf<String, Any>()
        val errors = mutableMapOf("sig" to "Sign is required")
        // With empty stroke lists, the commit writes no value and leaves the required error in
        // place.
        SignatureStrokeCommit(mutableStateListOf(), mutableStateListOf(), values, FormField("sig", FormFieldType.SIGNATURE, "Sign"), errors)()
        assertEquals(emptyMap<String, Any>() to "Sign is required", values to errors["sig"])

        // Only the last entry survives: "bot" is not a known role, "x" is not a map, and the third
        // entry has no id. Role matching ignores case, and a missing text becomes an empty string.
        val messages = listOf(mapOf("id" to "a", "role" to "bot"), "x", mapOf("role" to "ai"), mapOf("id" to "b", "role" to "AI"))
        // A typing delay that is not a number falls back to 1000 ms.
        val chat = ChatConfig.fromMap(mapOf("messages" to messages, "typing_delay_ms" to "soon"))
        assertEquals(listOf(ChatMessage("b", ChatRole.AI, "")) to 1000L, chat.messages to chat.typing_delay_ms)
    }

    @Test
    fun theDayMonthAndYearTapsStoreAsciiDigitsWhateverTheLocale() {
        val default = Locale.getDefault()
        // The Egyptian Arabic locale formats numbers with non-ASCII digits by default. The taps
        // must still write ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        try {
            val values = mutableMapOf<String, Any>()
            val (year, month, day) = listOf(2000, 1, 1).map { mutableIntStateOf(it) }
            val taps = listOf(
                DaySelectAction(9, values, "d", day, year, month),
                MonthSelectAction(1, values, "d", month, year, day),
                YearSelectAction(2024, values, "d", year, month, day),
            )
            // Each tap sets its own part and rewrites the whole date from all three states.
            // MonthSelectAction's 1 gives month 02, while the month state's starting 1 prints as
            // 01.
            assertEquals(listOf("2000-01-09", "2000-02-09", "2024-02-09"), taps.map { it(); values["d"] })
        } finally {
            // Restoring the default locale keeps it from leaking into later tests in the same JVM.
            Locale.setDefault(default)
        }
    }
}
