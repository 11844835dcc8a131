/*
 * Runs the blocks flow in OnboardingActivity and checks the single answers map it completes with.
 * The flow covers signature, star ratings, a form rating field, weight, height and temperature
 * measurements, hold to agree, a file preview and an AI chat. Each step is left with Continue, so
 * the steps run in order and the final map gathers one value per block key. The hold and the chat
 * timing are driven by advancing the Compose main clock. Touch offsets rely on the fixed screen
 * size qualifier.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.app.Application
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class OnboardingBlocksTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    private var completed: Map<String, Any?>? = null
    private var scenario: ActivityScenario<OnboardingActivity>? = null

    @Before
    fun setUp() {
        useConfigTree()
        PeltaRia.initialize(app, "test-key", PeltaRiaOptions(batchSize = 1), backend.baseUrl)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        scenario?.close()
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
    }

    @Test
    fun eachBlockTakesItsInputAndTheFlowKeepsIt() {
        OnboardingActivity.start(app, "blocks", onFlowCompleted = { completed = it })
        scenario = ActivityScenario.launch(shadowOf(app).nextStartedActivity)

        // One swipe is stored as the value signature:1 checked at the end.
        compose.onNodeWithContentDescription("Sign here").performTouchInput { swipe(Offset(20f, 20f), Offset(200f, 80f)) }
        // The left half of the third star gives 2.5.
        compose.onNodeWithContentDescription("Rating 3 of 5").performTouchInput { click(Offset(2f, height / 2f)) }
        compose.onNodeWithText("Continue").performClick()

        // A form's rating field: required, and whole stars only without allow_half.
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Rate the app is required").assertExists()
        // On a field without allow_half, tapping the left edge of the fourth star still stores
        // 4.0, not 3.5.
        compose.onNodeWithContentDescription("Rating 4 of 4").performTouchInput { click(Offset(2f, height / 2f)) }
        compose.onNodeWithText("Rate the app is required").assertDoesNotExist()
        compose.onNodeWithText("Continue").performClick()

        // The left drag moves the ruler from 40 kg to a base of 45 kg. Switching to lb then shows
        // it as about 99.2 lb, stored as 99.
        compose.onNodeWithText("40 kg").performTouchInput { swipeLeft(centerX, centerX - 100f) }
        compose.onNodeWithText("lb").performClick()
        // The upward drum drag moves height from 150 to 152 cm.
        compose.onNodeWithText("150 cm").performTouchInput { swipeUp(centerY, centerY - 100f) }
        // Turned to 0°, three quarters round the 270° dial from its start at 135°.
        compose.onNodeWithText("32 F").performScrollTo().performTouchInput { swipe(centerLeft, Offset(width - 1f, centerY)) }
        // Turned into the gap just past the start (about 117°): back to the start, not on to the end.
        compose.onNodeWithText("257 F").performTouchInput { swipe(center, center + Offset(-50f, 100f)) }
        compose.onNodeWithText("Continue").performClick()

        compose.onNodeWithText("Hold to agree").performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(2000)
        // After 2 s of holding, the label gains a check mark and the block stores true.
        compose.onNodeWithText("✓ Hold to agree").performTouchInput { up() }
        // The preview opener is found by the label Preview on its click action.
        compose.onAllNodes(SemanticsMatcher("opens a preview") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "Preview" })
            .onFirst().performClick()
        // Preview opens a dialog, and its Close preview button removes it.
        compose.onNode(isDialog()).assertExists()
        compose.onNodeWithContentDescription("Close preview").performClick()
        compose.onNode(isDialog()).assertDoesNotExist()
        compose.onNodeWithText("Continue").performClick()

        // Each AI line comes after the typing indicator.
        compose.mainClock.advanceTimeBy(1500)
        compose.onNodeWithText("Hi, I'm Ava. Ready?").assertExists()
        compose.onNodeWithText("Let's go").performClick()
        // Tapping the reply records it. Another 1.5 s then brings the next AI line.
        compose.mainClock.advanceTimeBy(1500)
        compose.onNodeWithText("See you inside").assertExists()
        compose.onNodeWithText("Continue").performClick()

        // Measurements store the shown value, the unit and base_value. The chat stores the replies
        // picked as a list.
        assertEquals(
            mapOf(
                "signature" to "signature:1", "stars" to 2.5, "app_rating" to 4.0,
                "weight" to mapOf("value" to 99.0, "unit" to "lb", "base_value" to 45.0),
                "height" to mapOf("value" to 152.0, "unit" to "cm", "base_value" to 152.0),
                "temp" to mapOf("value" to 32.0, "unit" to "f", "base_value" to 0.0),
                "hold" to true, "coach" to listOf("Let's go"),
            ),
            completed,
        )
    }
}
