package ai.peltaria.sdk.core

/**
 * A pair of token values for the two color modes. `dark == null`
 * means "same as light".
 */
data class ThemeSet<T>(
    val light: T,
    val dark: T? = null,
) {
    /**
     * Picks one side without merging; a null dark falls back to light.
     */
    fun variant(isDark: Boolean): T = if (isDark && dark != null) dark else light

    /** Resolve the dark variant merged onto the light base when both sides are SparseMergeable. */
    fun resolve(isDark: Boolean): T {
        if (!isDark || dark == null) return light
        // Merges only when both sides are SparseMergeable, so dark may hold just the overridden
        // tokens; otherwise dark replaces light wholesale.
        @Suppress("UNCHECKED_CAST")
        return if (dark is SparseMergeable && light is SparseMergeable) {
            dark.mergedOnto(light) as T
        } else {
            dark
        }
    }
}
