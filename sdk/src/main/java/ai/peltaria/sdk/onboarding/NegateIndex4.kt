package ai.peltaria.sdk.onboarding

/**
 * Returns the negated index, for example 1 becomes -1.
 */
internal object NegateIndex4 : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return -p1
    }
}
