package ai.peltaria.sdk.onboarding

/**
 * Function reference to the host's local `performInteraction` helper, bound to
 * the flow, the delegate and the host's in-flight and current-index state.
 * Takes the interaction type, element id, optional value, params and the
 * continuation.
 */
private class PerformInteractionReference(
    val flow: OnboardingFlowConfig,
    val delegate: PeltaRiaOnboardingDelegate?,
    val interactionInFlight: androidx.compose.runtime.MutableState<Boolean>,
    val currentIndex: androidx.compose.runtime.MutableIntState,
) : kotlin.jvm.internal.FunctionReferenceImpl(
    5,
    kotlin.jvm.internal.Intrinsics.Kotlin::class.java,
    "performInteraction",
    "OnboardingFlowHost\$performInteraction(Lai/peltaria/sdk/onboarding/OnboardingFlowConfig;Lai/peltaria/sdk/onboarding/PeltaRiaOnboardingDelegate;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableIntState;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0,
), kotlin.jvm.functions.Function5<String, String, String?, Map<String, Any?>, kotlin.coroutines.Continuation<ai.peltaria.sdk.onboarding.AppliedInteraction?>, Any?> {
    /**
     * Arity 5 matches Function5; the last argument is the continuation, so the call may return a
     * suspension marker instead of the result, hence Any?.
     */
    override operator fun invoke(p1: String, p2: String, p3: String?, p4: Map<String, Any?>, p5: kotlin.coroutines.Continuation<ai.peltaria.sdk.onboarding.AppliedInteraction?>): Any? {
        // Arguments pass through in order; the bound flow, delegate and both state holders come
        // first, matching the descriptor string.
        return ai.peltaria.sdk.onboarding.performInteraction(flow, delegate, interactionInFlight, currentIndex, p1, p2, p3, p4, p5)
    }
}
