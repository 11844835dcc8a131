package ai.peltaria.sdk.onboarding

/**
 * Same negation as NegateIndex1, for example 2 becomes -2.
 */
internal object NegateIndex2 : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return -p1
    }
}
