package ai.peltaria.sdk.onboarding

/**
 * Maps an index to its negation, for example 3 becomes -3.
 */
internal object NegateIndex1 : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return -p1
    }
}
