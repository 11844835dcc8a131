/*
 * Enumerates the SDK's environments, each carrying its base URL string.
 */
package ai.peltaria.sdk

enum class Environment(val baseUrl: String) {
    PRODUCTION("https://api.analytics-sdk.example"),
    SANDBOX("https://api.analytics-sdk.example")
}
