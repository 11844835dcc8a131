/*
 * Uses each chat message's id as its key in a lazy list.
 */
package ai.peltaria.sdk.onboarding

internal object ChatMessageKeySelector : (ChatMessage) -> Any {
    override fun invoke(message: ChatMessage): Any = message.id
}
