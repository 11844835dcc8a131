package ai.peltaria.sdk.screens

// Default navigation interceptor: every navigation is allowed.
internal suspend fun allowNavigation(screenId: String): InterceptionResult =
    InterceptionResult.Allow
