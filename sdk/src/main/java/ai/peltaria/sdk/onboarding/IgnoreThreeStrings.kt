package ai.peltaria.sdk.onboarding

/**
 * Callback that ignores its arguments.
 */
private object IgnoreThreeStrings : (String, String, String?) -> Unit {
    /**
     * Leaves every argument unused, including a null third one.
     */
    override fun invoke(blockId: String, action: String, value: String?) {
    }
}
