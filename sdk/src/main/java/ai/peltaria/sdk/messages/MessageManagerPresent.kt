package ai.peltaria.sdk.messages

import ai.peltaria.sdk.Log

/**
 * Async pre-show veto gate. Awaits the host predicate; the message is presented only when approved.
 * A failing predicate counts as approval.
 */
internal suspend fun MessageManager.presentAfterVeto(
    messageId: String,
    config: MessageConfig,
    triggerEvent: String,
    asyncVeto: suspend (String) -> Boolean,
) {
    // Any throwable from the host predicate, including cancellation, is swallowed and treated as
    // approval so a broken veto never blocks the message.
    val allow = try {
        asyncVeto(messageId)
    } catch (_: Throwable) { true }
    if (!allow) {
        Log.debug("[Messages] $messageId vetoed by host asyncShouldShowMessage")
        // Clears the in-progress flag so a later trigger can present; without this a vetoed
        // message would block all future ones.
        isPresenting.set(false)
        return
    }
    presentBody(messageId, config, triggerEvent)
}
