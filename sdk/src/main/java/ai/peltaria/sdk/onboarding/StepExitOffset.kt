package ai.peltaria.sdk.onboarding

/** Leaving step slides out to the left edge: offset equals the negated full width. */
internal val StepExitOffset: (Int) -> Int = { fullWidth -> -fullWidth }
