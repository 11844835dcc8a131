package ai.peltaria.sdk.onboarding

/**
 * Moves the leaving success toast one full height up, for example 120 px gives -120.
 */
internal object SuccessToastSlideOutOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int {
        // Same value as the slide-in, so the toast leaves the way it came.
        return -fullHeight
    }
}
