package ai.peltaria.sdk.onboarding

/**
 * Starts the entering success toast one full height above its place, for example 120 px gives -120.
 */
internal object SuccessToastSlideInOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int {
        // In Compose a negative y offset is above the final position.
        return -fullHeight
    }
}
