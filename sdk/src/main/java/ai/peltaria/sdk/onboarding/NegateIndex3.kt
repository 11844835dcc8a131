package ai.peltaria.sdk.onboarding

/**
 * Returns the negated index, for example 0 stays 0, 4 becomes -4.
 */
internal object NegateIndex3 : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return -p1
    }
}
