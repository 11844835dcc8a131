package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.Log
import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.events.EventTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy

/** Shows an onboarding flow of the remote config full screen; see [start]. */
class OnboardingActivity : ComponentActivity() {
    /**
     * Scoped to this activity, so callbacks and progress outlive a configuration change.
     */
    internal val viewModel: OnboardingViewModel by ViewModelLazy(
        OnboardingViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityDefaultFactoryProvider(this),
        ActivityCreationExtrasProvider(null, this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flowId = intent.getStringExtra(EXTRA_FLOW_ID)
        val flow = flowId?.let(::findFlow)
        // A missing extra, or an unknown or stepless flow, closes the screen at once.
        if (flow == null) {
            Log.warning("Onboarding flow $flowId is not in the remote config")
            finish()
            return
        }
        // Only the activity started for this flow id takes the callbacks, and only once. After
        // recreation pending is null, and the view model still holds them.
        pending?.takeIf { it.first == flowId }?.let { (_, setUp) ->
            pending = null
            viewModel.setUp()
        }
        // Set on every creation from the current global tracker, unlike the callbacks.
        viewModel.eventTracker = PeltaRia.eventTracker
        // isDark is read once here from the night-mode bits and fixed for this content.
        val isDark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val content = OnboardingFlowContent(this, flow, isDark)
        setContent { content() }
    }

    /** The flow has ended (its callback has run): the screen closes. */
    internal fun cleanup() {
        finish()
    }

    companion object {
        private const val EXTRA_FLOW_ID = "ai.peltaria.sdk.onboarding.FLOW_ID"
        private const val ONBOARDING_FLOWS = "onboarding_flows"

        // The callbacks of the last start, taken by the activity it starts.
        @Volatile
        private var pending: Pair<String, OnboardingViewModel.() -> Unit>? = null

        /**
         * Shows the onboarding flow [flowId] of the remote config full screen, from its first step.
         * The callbacks hear each step shown, completed (with the responses it gave) and skipped, and
         * the end: the flow completed with all its responses, or dismissed on a step. Returns false,
         * showing nothing, when the config holds no such flow.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context,
            flowId: String,
            delegate: PeltaRiaOnboardingDelegate? = null,
            onStepChanged: ((stepId: String, index: Int) -> Unit)? = null,
            onStepCompleted: ((stepId: String, index: Int, responses: Map<String, Any?>?) -> Unit)? = null,
            onStepSkipped: ((stepId: String, index: Int) -> Unit)? = null,
            onFlowCompleted: ((responses: Map<String, Any?>) -> Unit)? = null,
            onFlowDismissed: ((stepId: String, index: Int) -> Unit)? = null,
        ): Boolean {
            // Checked first, so no callbacks are left pending for a flow that will not show.
            if (findFlow(flowId) == null) {
                Log.warning("Onboarding flow $flowId is not in the remote config")
                return false
            }
            // Only the latest start is kept. A later start for another flow before the first
            // screen is created replaces it, and that first screen then gets no callbacks.
            pending = flowId to {
                this.delegate = delegate
                this.onStepChanged = onStepChanged
                this.onStepCompleted = onStepCompleted
                this.onStepSkipped = onStepSkipped
                this.onFlowCompleted = onFlowCompleted
                this.onFlowDismissed = onFlowDismissed
            }
            val intent = Intent(context, OnboardingActivity::class.java).putExtra(EXTRA_FLOW_ID, flowId)
            // Android requires a new task when an activity is started from a non-Activity context.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }

        /**
         * Null when there is no remote config manager, no such flow, or no step in it.
         */
        private fun findFlow(flowId: String): OnboardingFlowConfig? =
            PeltaRia.remoteConfigManager?.items(ONBOARDING_FLOWS)?.get(flowId)?.let { OnboardingConfigParser.parseFlow(flowId, it) }
    }
}

/** The app's callbacks and the flow's progress, kept across configuration changes. */
internal class OnboardingViewModel : ViewModel() {
    var delegate: PeltaRiaOnboardingDelegate? = null
    var eventTracker: EventTracker? = null
    var onStepChanged: ((String, Int) -> Unit)? = null
    var onStepCompleted: ((String, Int, Map<String, Any?>?) -> Unit)? = null
    var onStepSkipped: ((String, Int) -> Unit)? = null
    var onFlowCompleted: ((Map<String, Any?>) -> Unit)? = null
    var onFlowDismissed: ((String, Int) -> Unit)? = null

    val currentIndex = mutableIntStateOf(0)

    /** The answers so far, by step id (questions) or field id (forms and blocks). */
    val responses = mutableStateMapOf<String, Any>()

    /** The ids of the steps left on the way here, for back. */
    val navigationHistory = mutableStateListOf<String>()
    var viewedIndex = -1
    var ended = false
}

/** onStepChanged callback. */
internal class StepChangedCallback(
    private val activity: OnboardingActivity,
) : (String, Int) -> Unit {
    override fun invoke(stepId: String, index: Int) {
        // Nothing happens when the app gave no onStepChanged.
        activity.viewModel.onStepChanged?.invoke(stepId, index)
    }
}
