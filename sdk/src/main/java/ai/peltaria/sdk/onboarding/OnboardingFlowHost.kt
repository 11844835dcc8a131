/*
 * Shows an onboarding flow in Compose and moves through its steps. OnboardingFlowHost keeps
 * screen-only state (processing, toasts, gate and form errors) and reads the current index,
 * responses and history from the view model. It routes taps through continueStep, skip, back and
 * dismiss. continueStep validates the step, then either advances directly or launches the step's
 * hook, and each forward move ends in moveTo, which either pushes history and changes the index or
 * ends the flow. StepView draws one step by its type and writes answers straight into the shared
 * responses map, while ProgressBar and Toast draw the surrounding chrome; the setters at the end
 * update the toast states.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.IconView
import ai.peltaria.sdk.core.NetworkImage
import ai.peltaria.sdk.core.StyleEngine
import ai.peltaria.sdk.core.resolveIcon
import ai.peltaria.sdk.events.EventTracker
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Event names passed to tracker.track. Each is sent with stepProps, or with the flow id and
 * version for completion.
 */
private const val STEP_VIEWED = "onboarding_step_viewed"
private const val STEP_COMPLETED = "onboarding_step_completed"
private const val STEP_SKIPPED = "onboarding_step_skipped"
private const val FLOW_COMPLETED = "onboarding_flow_completed"
private const val FLOW_DISMISSED = "onboarding_flow_dismissed"
private const val BLOCK_ACTION = "onboarding_block_action"

/**
 * Callers treat a null result as "use the fallback color" through ?:.
 */
private fun String?.toColor(): Color? = StyleEngine.colorOrNull(this)

/**
 * Runs [flow] from the view model's current step: the step (question, value prop, form, content
 * blocks) with its heading and continue button, progress, back, skip and dismiss, next-step rules,
 * and the callbacks and events of each step and of the flow's end. The view model keeps the
 * progress and the responses.
 */
@Composable
internal fun OnboardingFlowHost(
    flow: OnboardingFlowConfig,
    viewModel: OnboardingViewModel,
    delegate: PeltaRiaOnboardingDelegate?,
    tracker: EventTracker?,
    onStepChanged: (String, Int) -> Unit,
    onStepCompleted: (String, Int, Map<String, Any>) -> Unit,
    onStepSkipped: (String, Int) -> Unit,
    onFlowCompleted: (Map<String, Any>) -> Unit,
    onFlowDismissed: (String, Int) -> Unit,
    isDark: Boolean = isSystemInDarkTheme(),
) {
    val settings = flow.settings
    val currentIndex = viewModel.currentIndex
    val responses = viewModel.responses
    val navigationHistory = viewModel.navigationHistory
    // While true, isCurrent rejects taps, back is blocked, and an overlay covers the screen and
    // takes pointer input.
    val isProcessing = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Each show flag drives its Toast's visibility; the matching message is the text shown.
    val showError = remember { mutableStateOf(false) }
    val successMessage = remember { mutableStateOf<String?>(null) }
    val showSuccess = remember { mutableStateOf(false) }
    val gateMessage = remember { mutableStateOf<String?>(null) }
    // Errors are keyed by field id. As a state map, its changes recompose the form, so errors
    // appear and clear as it changes.
    val formErrors = remember { mutableStateMapOf<String, String>() }
    val hostView = LocalView.current
    val scope = rememberCoroutineScope()
    // Holds the running hook's coroutine; isCurrent treats an active job as busy, so a second
    // continue tap is ignored.
    val hookJob = remember { Ref.ObjectRef<Job?>() }
    // Reassigned on every composition at the StepAdvance line, and the holder itself is passed to
    // hook code.
    val advanceOrCompleteRef = remember { Ref.ObjectRef<() -> Unit>() }
    val accent = PeltaRia.brandAccentColor()
    val index = currentIndex.intValue
    // Indexes the list directly, so the view model's index must lie in 0 until steps.size; a flow
    // from parseFlow always has at least one step.
    val step = flow.steps[index]

    // For example, at = 2 reports step_index 2 with the id and type of the third step.
    fun stepProps(at: Int) = mapOf(
        "flow_id" to flow.id, "flow_version" to flow.version,
        "step_id" to flow.steps[at].id, "step_index" to at, "step_type" to flow.steps[at].type.value,
    )

    // null ends the flow as completed.
    fun moveTo(target: Int?) {
        // ended is set before the callback runs, so isCurrent and dismiss ignore any later taps.
        // toMap copies the responses, so the event and the callback get the same snapshot.
        if (target == null) {
            viewModel.ended = true
            val all = responses.toMap()
            tracker?.track(FLOW_COMPLETED, mapOf("flow_id" to flow.id, "flow_version" to flow.version, "responses" to all))
            onFlowCompleted(all)
            return
        }
        // History stores the id of the step being left; back resolves it with flow.stepIndex.
        navigationHistory.add(flow.steps[currentIndex.intValue].id)
        // Stale gate and form messages would otherwise show on the next step.
        gateMessage.value = null
        formErrors.clear()
        currentIndex.intValue = target
    }

    // Completes the step in view, then goes to [target] (a hook's jump), else to the next step by the rules.
    fun advanceOrComplete(target: Int?) {
        // Only the responses under this step's responseKeys are reported as its data, while the
        // whole map feeds the next-step rules. A non-null target bypasses the rules; if both the
        // target and nextStepIndex are null, moveTo ends the flow as completed.
        val at = currentIndex.intValue
        val current = flow.steps[at]
        val keys = current.responseKeys()
        val data = responses.filterKeys { it in keys }
        tracker?.track(STEP_COMPLETED, stepProps(at) + ("responses" to data))
        onStepCompleted(current.id, at, data)
        moveTo(target ?: flow.nextStepIndex(at, responses))
    }
    // Refreshed on each composition so that hook code calls this composition's advanceOrComplete.
    advanceOrCompleteRef.element = StepAdvance(::advanceOrComplete)

    // A tap on a step that is leaving, or after the end, does nothing.
    fun isCurrent(at: Int) = !viewModel.ended && at == currentIndex.intValue && !isProcessing.value && hookJob.element?.isActive != true

    // The step's hook decides whether it advances; the spinner shows once it takes longer than the grace time.
    fun runHook(step: OnboardingStep, hook: StepHookConfig) {
        // data is the step's share of responses, taken before the hook starts. hookFinished is
        // shared with the grace timer so the timer can tell the hook is done.
        val data = responses.filterKeys { it in step.responseKeys() }
        val hookFinished = AtomicBoolean(false)
        val startTime = System.currentTimeMillis()
        // Ignores the map it is given; moveTo(null) reports the full responses instead.
        val completeFlow: (Map<String, Any>) -> Unit = { moveTo(null) }
        // Launched before the hook job so it runs alongside it, and it gets isProcessing to drive
        // the spinner.
        val graceTimerJob = scope.launch { runGraceTimer(hookFinished, isProcessing) }
        hookJob.element = scope.launch {
            // continueStep passes a client hook here only when the delegate is set, so the else
            // branch handles the server hooks.
            if (hook.type == "client" && delegate != null) {
                onboardingFlowHostHook(
                    delegate, flow, step, responses, data, hookFinished, graceTimerJob, startTime, currentIndex, isProcessing, tracker, hostView,
                    settings.haptic, navigationHistory, completeFlow, hostView.context, advanceOrCompleteRef, errorMessage, showError, successMessage, showSuccess,
                )
            } else {
                executeServerHook(
                    flow, step, data, responses, hook, startTime, currentIndex, tracker, isProcessing, hostView, settings.haptic, navigationHistory,
                    completeFlow, hostView.context, advanceOrCompleteRef, errorMessage, showError, successMessage, showSuccess,
                )
                // Once the server call returns, the hook is marked done and the timer is
                // cancelled, so the timer cannot act afterwards.
                hookFinished.set(true)
                graceTimerJob.cancel()
            }
        }
    }

    fun continueStep(at: Int) {
        // Drops stale taps, such as a tap from an outgoing step, a tap during a hook, or a tap
        // after the end.
        if (!isCurrent(at)) return
        HapticEngine.triggerIfEnabled(hostView, settings.haptic?.triggers?.on_button_tap, settings.haptic)
        val config = flow.steps[at].config
        when (flow.steps[at].type) {
            // The gate returns a pass flag and the missing field's name. For example, a missing
            // "Email" shows "Email is required"; a pass clears the message.
            OnboardingStepType.CONTENT -> {
                val (passed, missing) = RequiredFieldGate.evaluate(config.content_blocks.orEmpty(), responses)
                gateMessage.value = missing?.let { "$it is required" }
                if (!passed) return
            }
            OnboardingStepType.FORM -> {
                // All fields are validated again on each tap, and any error stops the step here.
                formErrors.clear()
                formErrors.putAll(validateForm(config.fields.orEmpty(), responses))
                if (formErrors.isNotEmpty()) return
            }
            else -> {}
        }
        // A client hook runs only when the app gave a delegate.
        val hook = flow.steps[at].hook?.takeIf { it.type == "server" || delegate != null } ?: return advanceOrComplete(null)
        runHook(flow.steps[at], hook)
    }

    // Skipping reports onboarding_step_skipped only, never onboarding_step_completed for the step.
    fun skip(at: Int) {
        if (!isCurrent(at)) return
        tracker?.track(STEP_SKIPPED, stepProps(at))
        onStepSkipped(flow.steps[at].id, at)
        // Goes to skip_to_step when that id resolves, else to the next index. On the last step the
        // next index fails the size check and gives null, which ends the flow as completed: with 5
        // steps, at = 4 gives 5, which is not less than 5.
        moveTo(flow.stepIndex(settings.skip_to_step) ?: (at + 1).takeIf { it < flow.steps.size })
    }

    fun dismiss() {
        // Not gated by isCurrent, so dismissing works even while a hook runs; ended makes a second
        // call a no-op.
        if (viewModel.ended) return
        viewModel.ended = true
        val at = currentIndex.intValue
        tracker?.track(FLOW_DISMISSED, stepProps(at))
        onFlowDismissed(flow.steps[at].id, at)
    }

    // An action of a content block (e.g. a social login tap) on the step in view.
    fun blockAction(at: Int, blockId: String, action: String, value: String?) {
        // Only tracks the action; value may be null.
        if (!isCurrent(at)) return
        tracker?.track(BLOCK_ACTION, stepProps(at) + mapOf("block_id" to blockId, "action" to action, "value" to value))
    }

    // Computed on each composition; it is false on the first step shown, since history is empty
    // there.
    val canGoBack = settings.allow_back && navigationHistory.isNotEmpty()
    fun back() {
        // Pops the last id; an id that flow.stepIndex cannot resolve leaves the index unchanged.
        // Going back adds nothing to history.
        val previous = flow.stepIndex(navigationHistory.removeAt(navigationHistory.lastIndex)) ?: return
        gateMessage.value = null
        formErrors.clear()
        currentIndex.intValue = previous
    }

    // System back goes to the previous step, else dismisses when allowed; the screen never closes unreported.
    BackHandler {
        // Back is blocked while processing. Without history, the flow is dismissed only when
        // dismiss_allowed is true; otherwise the press does nothing.
        if (canGoBack && !isProcessing.value) back() else if (settings.dismiss_allowed == true) dismiss()
    }

    // viewedIndex stops the same index from being reported twice in a row, for example when the
    // effect reruns. A move to a different index, going back included, is reported again.
    LaunchedEffect(index) {
        if (viewModel.viewedIndex != index && !viewModel.ended) {
            viewModel.viewedIndex = index
            tracker?.track(STEP_VIEWED, stepProps(index))
            onStepChanged(step.id, index)
        }
    }

    // The brand accent becomes the theme's primary color in both light and dark schemes.
    MaterialTheme(colorScheme = if (isDark) darkColorScheme(primary = accent) else lightColorScheme(primary = accent)) {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            Column(Modifier.fillMaxSize().systemBarsPadding()) {
                Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    val backStyle = settings.back_button_style
                    // A position ending in "right" (for example "top_right") puts the back button
                    // after the progress bar and skip, just before close; any other value puts it
                    // first.
                    val backAtEnd = backStyle?.position?.endsWith("right") == true
                    val backButton = @Composable {
                        IconButton(onClick = { if (canGoBack && !isProcessing.value) back() }) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size((backStyle?.icon_size ?: 24.0).dp),
                                tint = backStyle?.icon_color.toColor() ?: MaterialTheme.colorScheme.onBackground,
                            )
                        }
                    }
                    // Only one of the two slots ever shows the back button, chosen by backAtEnd.
                    if (canGoBack && !backAtEnd) backButton()
                    if (settings.show_progress) {
                        // The step's progress color overrides the flow's, and the accent is the
                        // last fallback.
                        ProgressBar(flow, index, step.config.progress_color ?: settings.progress_color, accent, Modifier.weight(1f).padding(horizontal = 12.dp))
                    } else {
                        Spacer(Modifier.weight(1f))
                    }
                    if (step.config.skip_enabled == true) {
                        // index is the value captured at composition time; if the step has changed
                        // since, isCurrent rejects the skip.
                        TextButton(onClick = { skip(index) }) { Text(settings.progress_skip_label ?: "Skip") }
                    }
                    if (canGoBack && backAtEnd) backButton()
                    if (settings.dismiss_allowed == true) {
                        IconButton(onClick = { dismiss() }) { Icon(Icons.Filled.Close, "Close", tint = MaterialTheme.colorScheme.onBackground) }
                    }
                }
                // Each content lambda gets shown, the index it draws, so a tap on the outgoing
                // step sends its old index and isCurrent rejects it.
                AnimatedContent(
                    targetState = index,
                    modifier = Modifier.weight(1f),
                    transitionSpec = { OnboardingFlowHostContentTransform(this) },
                    label = "onboarding_step",
                ) { shown ->
                    StepView(
                        flow, shown, responses, formErrors, gateMessage.value, accent, onContinue = { continueStep(shown) },
                        onBlockAction = { blockId, action, value -> blockAction(shown, blockId, action, value) },
                    )
                }
            }
            // The error toast uses an assertive live region; the success toast below uses a polite
            // one.
            Toast(showError, errorMessage.value, Color(0xFFDC2626), AssertiveLiveRegion, ErrorToastSlideInOffset, ErrorToastSlideOutOffset) {
                IconButton(onClick = ClearErrorState(showError, errorMessage), modifier = Modifier.semantics(properties = ErrorDismissDescription("Dismiss error"))) {
                    Icon(Icons.Filled.Close, null, Modifier.size(16.dp), tint = Color.White)
                }
            }
            Toast(showSuccess, successMessage.value, Color(0xFF16A34A), PoliteLiveRegion, SuccessToastSlideInOffset, SuccessToastSlideOutOffset) {
                IconButton(onClick = ClearSuccessState(showSuccess, successMessage)) { SuccessDismissIcon("Dismiss")() }
            }
            // The overlay consumes pointer events so that nothing beneath it can be tapped while a
            // hook runs.
            if (isProcessing.value) {
                Box(
                    Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.2f))
                        .pointerInput(Unit) { awaitPointerEventScope { consumePointerEvents() } },
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = accent) }
            }
        }
    }
}

@Composable
private fun ProgressBar(flow: OnboardingFlowConfig, index: Int, colorHex: String?, accent: Color, modifier: Modifier) {
    val settings = flow.settings
    // Progress counts the current step as done: index 0 of 4 gives 0.25, and the last step gives
    // 1.0.
    val fraction = (index + 1f) / flow.steps.size
    val color = colorHex.toColor() ?: accent
    // A gradient needs at least two readable colors; otherwise the solid bar color is used.
    val gradient = settings.progress_gradient_colors?.mapNotNull { it.toColor() }?.takeIf { it.size > 1 }
    Box(
        modifier.height((settings.progress_height ?: 4.0).dp).background(settings.progress_track_color.toColor() ?: color.copy(alpha = 0.2f), RoundedCornerShape(50))
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo(fraction, 0f..1f) },
    ) {
        Box(Modifier.fillMaxHeight().fillMaxWidth(fraction).background(gradient?.let { Brush.horizontalGradient(it) } ?: SolidColor(color), RoundedCornerShape(50)))
    }
}

@Composable
private fun Toast(
    visible: MutableState<Boolean>,
    message: String?,
    color: Color,
    liveRegion: (SemanticsPropertyReceiver) -> Unit,
    enterOffset: (Int) -> Int,
    exitOffset: (Int) -> Int,
    dismissButton: @Composable () -> Unit,
) {
    // enterOffset and exitOffset map the toast's height to its slide offset.
    AnimatedVisibility(
        visible.value,
        Modifier.fillMaxWidth().systemBarsPadding().padding(12.dp),
        enter = slideInVertically(initialOffsetY = enterOffset) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = exitOffset) + fadeOut(),
    ) {
        Row(
            Modifier.background(color, RoundedCornerShape(12.dp)).padding(start = 16.dp).semantics(properties = liveRegion),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text take the spare width, which keeps the dismiss button at the
            // end.
            Text(message.orEmpty(), Modifier.weight(1f), color = Color.White)
            dismissButton()
        }
    }
}

@Composable
private fun StepView(
    flow: OnboardingFlowConfig,
    index: Int,
    responses: MutableMap<String, Any>,
    formErrors: MutableMap<String, String>,
    gateMessage: String?,
    accent: Color,
    onContinue: () -> Unit,
    onBlockAction: (String, String, String?) -> Unit,
) {
    val step = flow.steps[index]
    val config = step.config
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // A tap on empty space runs the handler built from the keyboard controller and focus manager.
    Column(
        Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onTap = ClearFocusOnTap(keyboard, focusManager)) }
            .padding(horizontal = (flow.settings.content_padding ?: 24.0).dp),
    ) {
        // A chat step scrolls its own message list.
        val scroll = if (step.type == OnboardingStepType.CHAT) Modifier else Modifier.verticalScroll(rememberScrollState())
        // weight(1f) lets the step content fill the space above the continue button, which
        // therefore stays at the bottom.
        Column(Modifier.weight(1f).then(scroll), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            config.image_url?.let { NetworkImage(it, Modifier.fillMaxWidth().height(200.dp)) }
            config.title?.let {
                // Value-prop steps and other steps get different heading semantics.
                Text(
                    it, Modifier.semantics(properties = if (step.type == OnboardingStepType.VALUE_PROP) ValuePropStepHeading else QuestionStepHeading),
                    style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground,
                )
            }
            config.subtitle?.let { Text(it, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)) }
            when (step.type) {
                OnboardingStepType.QUESTION -> {
                    val multi = config.selection_mode == SelectionMode.MULTIPLE
                    val answer = responses[step.id]
                    // A single answer is stored as one id string and a multiple answer as a list,
                    // so both shapes are read here.
                    val picked = (answer as? List<*>)?.filterIsInstance<String>() ?: listOfNotNull(answer as? String)
                    config.options.orEmpty().forEach { option ->
                        val selected = option.id in picked
                        OptionRow(option.text, option.icon, selected, multi, accent) {
                            // Single mode stores the tapped id. Multiple mode toggles it: with
                            // picked ["a"], tapping "b" gives ["a","b"], and tapping "a" gives []
                            // (an empty list).
                            responses[step.id] = if (!multi) option.id else if (selected) picked - option.id else picked + option.id
                        }
                    }
                }
                OnboardingStepType.VALUE_PROP -> config.items.orEmpty().forEach { item ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        resolveIcon(item.icon)?.let { IconView(it, 24f) }
                        Column {
                            Text(item.title, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
                            item.subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)) }
                        }
                    }
                }
                // Fields that isShown rejects for the current responses are not drawn.
                OnboardingStepType.FORM -> config.fields.orEmpty().filter { it.isShown(responses) }.forEach { field ->
                    FormFieldView(field, responses, formErrors, accent)
                }
                OnboardingStepType.CONTENT -> BlockBasedStepView(flow, config.content_blocks.orEmpty(), responses, gateMessage, onBlockAction)
                OnboardingStepType.CHAT -> ChatStepView(step.id, config.chat_config ?: ChatConfig(), responses, accent)
            }
        }
        // A question step needs an answer to continue: null, or the empty list left after
        // deselecting every option, disables the button. Other step types rely on the checks in
        // continueStep.
        val answered = step.type != OnboardingStepType.QUESTION || responses[step.id].let { it != null && it != emptyList<Any>() }
        Button(
            onClick = onContinue,
            enabled = answered,
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).heightIn(min = 52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
        ) { Text(config.cta_text ?: "Continue") }
    }
}

@Composable
private fun ColumnScope.BlockBasedStepView(
    flow: OnboardingFlowConfig,
    blocks: List<ContentBlock>,
    inputValues: MutableMap<String, Any>,
    gateMessage: String?,
    onAction: (String, String, String?) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy((flow.settings.block_spacing ?: 12.0).dp)) {
        blocks.forEach { ContentBlockRendererView(it, inputValues, onAction) }
    }
    // The gate message slides in under the blocks when continueStep sets it.
    AnimatedVisibility(
        gateMessage != null,
        enter = slideInVertically(initialOffsetY = BlockBasedStepViewEnterOffset) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = BlockBasedStepViewExitOffset) + fadeOut(),
    ) {
        Text(gateMessage.orEmpty(), Modifier.semantics(properties = BlockBasedStepViewLiveRegion), color = MaterialTheme.colorScheme.error)
    }
}

@Composable
private fun OptionRow(text: String, icon: String?, selected: Boolean, multi: Boolean, accent: Color, onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier.fillMaxWidth()
            .border(if (selected) 2.dp else 1.dp, if (selected) accent else MaterialTheme.colorScheme.outline, shape)
            .background(if (selected) accent.copy(alpha = 0.1f) else Color.Transparent, shape)
            .selectable(selected, role = if (multi) Role.Checkbox else Role.RadioButton, onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        resolveIcon(icon)?.let { IconView(it, 20f) }
        Text(text, color = MaterialTheme.colorScheme.onBackground)
    }
}

@Composable
private fun FormFieldView(field: FormField, values: MutableMap<String, Any>, errors: MutableMap<String, String>, accent: Color) {
    val error = errors[field.id]
    // Writing a value also clears that field's error, so the message goes away as soon as the user
    // edits.
    val set = { value: Any ->
        values[field.id] = value
        errors.remove(field.id)
    }
    when (field.type) {
        // The whole row toggles the value; the Checkbox has no handler of its own, so it only
        // shows the state.
        FormFieldType.CHECKBOX -> Row(
            Modifier.fillMaxWidth().toggleable(values[field.id] == true, role = Role.Checkbox) { set(it) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(values[field.id] == true, onCheckedChange = null)
            Text(field.label, color = MaterialTheme.colorScheme.onBackground)
        }
        FormFieldType.SIGNATURE -> SignatureField(field, values, errors)
        FormFieldType.RATING -> RatingField(field, values, errors)
        FormFieldType.SELECT -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(field.label, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
            // A select field reuses OptionRow in single mode and stores the option's value.
            field.options.orEmpty().forEach { option -> OptionRow(option.label, null, values[field.id] == option.value, false, accent) { set(option.value) } }
        }
        else -> OutlinedTextField(
            value = values[field.id] as? String ?: "",
            onValueChange = { set(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(field.label) },
            placeholder = field.placeholder?.let { { Text(it) } },
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = when (field.type) {
                    FormFieldType.EMAIL -> KeyboardType.Email
                    FormFieldType.PHONE -> KeyboardType.Phone
                    FormFieldType.NUMBER -> KeyboardType.Number
                    else -> KeyboardType.Text
                },
            ),
        )
    }
    // Checkbox and select fields have no supporting text, so their error is drawn below them here.
    if (error != null && (field.type == FormFieldType.CHECKBOX || field.type == FormFieldType.SELECT)) {
        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Setters for the toast states, which take the state holder as an argument.
 */
internal fun setShowError(showError: MutableState<Boolean>, value: Boolean) {
    showError.value = value
}

internal fun setErrorMessage(errorMessage: MutableState<String?>, value: String?) {
    errorMessage.value = value
}

internal fun setShowSuccess(showSuccess: MutableState<Boolean>, value: Boolean) {
    showSuccess.value = value
}

internal fun setSuccessMessage(successMessage: MutableState<String?>, value: String?) {
    successMessage.value = value
}
