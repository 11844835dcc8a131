package ai.peltaria.sdk.onboarding

internal class SocialClickAction(
    private val provider: SocialProvider,
    private val onAction: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The type match is exact and case-sensitive, so "Email" takes the generic branch.
        if (provider.type == "email") {
            // Email provider fires the email login action as well as a social_login action
            onAction("email_login:email")
            // Order matters: the email_login action is delivered before the social_login one.
            onAction("social_login:email")
        } else {
            onAction("social_login:${provider.type}")
        }
    }
}
