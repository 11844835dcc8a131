/*
 * fromRaw matches the exact lowercase raw string and returns null for null or unknown input.
 */
package ai.peltaria.sdk.generated

enum class PeltaRiaEnvironmentRegion(val raw: String) {
    US("us"),
    EU("eu"),
    APAC("apac");

    companion object {
        fun fromRaw(raw: String?): PeltaRiaEnvironmentRegion? = entries.firstOrNull { it.raw == raw }
    }
}
