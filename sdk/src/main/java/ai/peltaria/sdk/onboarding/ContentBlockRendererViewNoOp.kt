package ai.peltaria.sdk.onboarding

// Default action handler for the block renderer; ignores every call.
internal object ContentBlockRendererViewNoOp : (String, String, String?) -> Unit {
    /**
     * Every argument is accepted and dropped, so the renderer still runs when no real handler is
     * supplied.
     */
    override fun invoke(blockId: String, action: String, value: String?) {}
}
