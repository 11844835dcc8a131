package ai.peltaria.sdk.onboarding

/**
 * Callback that ignores its arguments.
 */
private object IgnoreThreeStrings : kotlin.jvm.functions.Function3<String, String, String?, Unit> {
    /**
     * Leaves every argument unused, including a null third one.
     */
    override fun invoke(p1: String, p2: String, p3: String?) {
    }
}
