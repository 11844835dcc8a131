package ai.peltaria.sdk.onboarding

/** Entering step slides in from the right edge: offset equals the full width. */
internal val StepEnterOffset: (Int) -> Int = { fullWidth -> fullWidth }
