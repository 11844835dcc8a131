/*
 * Enumerates three theme values: fixed light, fixed dark, or following the system.
 */
package ai.peltaria.sdk

enum class ForcedTheme {
    LIGHT,
    DARK,
    SYSTEM,
}
