package ai.peltaria.sdk.onboarding

// Default action handler for calendar blocks; ignores every call.
internal object CalendarMonthNoOp : (String, String, String?) -> Unit {
    /**
     * Every argument is accepted and dropped, so a block given this handler reacts to no action.
     */
    override fun invoke(blockId: String, action: String, value: String?) {}
}
