package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.events.EventTracker
import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Shown when a webhook fails all its tries, and when a block answer has no message.
 */
private const val HOOK_FAILED = "Something went wrong. Please try again."
/**
 * Used for both the connect and the read timeout when the hook sets no timeout_ms.
 */
private const val DEFAULT_TIMEOUT_MS = 10_000
/**
 * Base wait between tries, in milliseconds.
 */
private const val RETRY_DELAY_MS = 500L

/** What a step's hook decides when the step is continued. */
sealed class StepAdvanceResult {
    /** Go on as usual (the next step by the rules, or the end); a [message] shows as a success note. */
    data class Proceed(val message: String? = null) : StepAdvanceResult()

    /** Go to the step [stepId] instead. */
    data class GoToStep(val stepId: String) : StepAdvanceResult()

    /** Stay on the step and show [message] as an error. */
    data class Block(val message: String) : StepAdvanceResult()

    /** End the flow as completed. */
    data object Complete : StepAdvanceResult()

    internal companion object {
        /** A webhook's answer `{"action": "proceed"|"go_to_step"|"block"|"complete", "step_id", "message"}`. */
        fun fromJson(answer: JSONObject): StepAdvanceResult {
            // A message that is not a JSON string, such as a number or JSON null, is dropped.
            val message = answer.opt("message") as? String
            // A missing or unknown action, and go_to_step without a string step_id, both fall back
            // to Proceed.
            return when (answer.opt("action")) {
                "block" -> Block(message ?: HOOK_FAILED)
                "complete" -> Complete
                "go_to_step" -> (answer.opt("step_id") as? String)?.let(::GoToStep) ?: Proceed(message)
                else -> Proceed(message)
            }
        }
    }
}

/** The result's name in the hook events, as a webhook names it. */
internal fun resultName(result: StepAdvanceResult): String = when (result) {
    is StepAdvanceResult.Proceed -> "proceed"
    is StepAdvanceResult.GoToStep -> "go_to_step"
    is StepAdvanceResult.Block -> "block"
    StepAdvanceResult.Complete -> "complete"
}

internal fun trackHookEvent(
    flow: OnboardingFlowConfig,
    eventTracker: EventTracker?,
    eventName: String,
    step: OnboardingStep,
    properties: Map<String, Any>,
) {
    // flow_id and step_id come first, so a properties key with the same name replaces them.
    eventTracker?.track(eventName, mapOf("flow_id" to flow.id, "step_id" to step.id) + properties)
}

internal fun setProcessing(isProcessing: MutableState<Boolean>, value: Boolean) {
    isProcessing.value = value
}

/**
 * The host's way on from the step in view, held by advanceOrCompleteRef: [advance] completes the step
 * and goes to a given step, or with null to the next one by the rules.
 */
internal class StepAdvance(private val advance: (Int?) -> Unit) : () -> Unit {
    /**
     * Called with no argument, this goes to the next step by the rules.
     */
    override fun invoke() = advance(null)

    fun jumpTo(target: Int) = advance(target)
}

/**
 * Applies a hook's [result] on [step]: it goes on through [advanceOrCompleteRef] (showing its
 * success note), completes the step and jumps to another (an unknown one goes on as usual), stays
 * with an error, or completes the flow through [onFlowCompleted]. An error left from an earlier try
 * is cleared.
 */
internal fun handleHookResult(
    hostView: View,
    hapticConfig: HapticConfig?,
    flow: OnboardingFlowConfig,
    responses: Map<String, Any>,
    navigationHistory: SnapshotStateList<String>,
    onFlowCompleted: ((Map<String, Any>) -> Unit)?,
    eventTracker: EventTracker?,
    currentIndex: MutableIntState,
    activityCtx: Context?,
    advanceOrCompleteRef: Ref.ObjectRef<() -> Unit>,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
    successMessage: MutableState<String?>,
    showSuccess: MutableState<Boolean>,
    result: StepAdvanceResult,
    step: OnboardingStep,
) {
    // Only Block keeps the error state, and it overwrites it below. Every other result clears a
    // leftover error before acting.
    if (result !is StepAdvanceResult.Block) ClearErrorState(showError, errorMessage)()
    when (result) {
        is StepAdvanceResult.Proceed -> {
            // The success note is set before advancing. A Proceed without a message advances with
            // no haptic and no note.
            result.message?.let {
                HapticEngine.triggerIfEnabled(hostView, "success", hapticConfig)
                setSuccessMessage(successMessage, it)
                setShowSuccess(showSuccess, true)
            }
            advanceOrCompleteRef.element()
        }
        is StepAdvanceResult.GoToStep -> {
            // An unknown stepId advances as Proceed would, but without a success note. The cast
            // needs advanceOrCompleteRef to hold a StepAdvance; any other lambda throws
            // ClassCastException here.
            val target = flow.stepIndex(result.stepId) ?: return advanceOrCompleteRef.element()
            (advanceOrCompleteRef.element as StepAdvance).jumpTo(target)
        }
        is StepAdvanceResult.Block -> {
            HapticEngine.triggerIfEnabled(hostView, "error", hapticConfig)
            setErrorMessage(errorMessage, result.message)
            setShowError(showError, true)
        }
        // Complete does not go through advanceOrCompleteRef. With no onFlowCompleted, it only
        // clears the error.
        StepAdvanceResult.Complete -> onFlowCompleted?.invoke(responses.toMap())
    }
}

/**
 * POSTs the flow and step, the step's [data] and all [responses] to the hook's URL and turns the
 * answer into a result. A failed try (no answer in time, an HTTP error, an answer that is no JSON
 * object) is tried again up to the hook's retry_count, each retry told to [onRetry] with its number;
 * after the last, [onError] hears why and the step stays with an error.
 */
internal suspend fun executeWebhook(
    flow: OnboardingFlowConfig,
    step: OnboardingStep,
    data: Map<String, Any?>,
    responses: Map<String, Any?>,
    hookConfig: StepHookConfig,
    currentStepIndex: Int,
    retryAttempt: Int,
    onRetry: (Int) -> Unit,
    onError: (String, String) -> Unit,
): StepAdvanceResult {
    // The body is built again on each retry from the same inputs.
    val body = JSONObject()
        .put("flow_id", flow.id)
        .put("step_id", step.id)
        .put("step_index", currentStepIndex)
        .put("step_type", step.type.value)
        .put("data", JSONObject(data))
        .put("responses", JSONObject(responses))
        .toString()
    val (errorType, errorMessage) = try {
        // The blocking connection runs on Dispatchers.IO, so the caller's thread is not held by
        // the request.
        val (code, answer) = withContext(Dispatchers.IO) { post(hookConfig, body) }
        // Any 2xx ends the tries. A blank body reads as {}, which means Proceed with no message. A
        // body that is not a JSON object throws JSONException and counts as a failed try.
        if (code in 200..299) return StepAdvanceResult.fromJson(JSONObject(answer.ifBlank { "{}" }))
        "http_error" to "HTTP $code"
    } catch (e: JSONException) {
        "invalid_response" to e.message.orEmpty()
    } catch (e: SocketTimeoutException) {
        "timeout" to e.message.orEmpty()
    } catch (e: IOException) {
        "network_error" to e.message.orEmpty()
    }
    // retryAttempt counts from 0, so retry_count 2 gives three tries in all. A null, zero or
    // negative retry_count means one try.
    if (retryAttempt < (hookConfig.retry_count ?: 0)) {
        onRetry(retryAttempt + 1)
        // The wait grows with each attempt: retry 1 waits 500 ms, retry 2 waits 1000 ms, retry 3
        // waits 1500 ms.
        delay(RETRY_DELAY_MS * (retryAttempt + 1))
        return executeWebhook(flow, step, data, responses, hookConfig, currentStepIndex, retryAttempt + 1, onRetry, onError)
    }
    // onError hears only the last failure; earlier failures are reported only as retries through
    // onRetry.
    onError(errorType, errorMessage)
    return StepAdvanceResult.Block(HOOK_FAILED)
}

private fun post(hook: StepHookConfig, body: String): Pair<Int, String> {
    val connection = URL(hook.webhook_url).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.doOutput = true
        // timeout_ms bounds connecting and reading separately, so one try can take about twice
        // that long.
        connection.connectTimeout = hook.timeout_ms ?: DEFAULT_TIMEOUT_MS
        connection.readTimeout = hook.timeout_ms ?: DEFAULT_TIMEOUT_MS
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        val code = connection.responseCode
        // Reading inputStream on an error code would throw, so a non-2xx response gives an empty
        // body and the code alone counts.
        return code to if (code in 200..299) connection.inputStream.bufferedReader().use { it.readText() } else ""
    } finally {
        // This runs on every path, including when writing or reading throws.
        connection.disconnect()
    }
}

/** What the app answers to an element's interaction: values to set, field configs to change, and whether to go on. */
data class ElementInteractionResult(
    val inputValuePatches: Map<String, Any>? = null,
    val fieldConfigPatches: Map<String, Map<String, Any>>? = null,
    val advance: Boolean = false,
)

/** An [ElementInteractionResult] applied to the input values; see [applyInteractionResult]. */
data class AppliedInteraction(
    val inputValues: Map<String, Any>,
    val fieldConfigPatches: Map<String, Map<String, Any>>,
    val shouldAdvance: Boolean,
)
