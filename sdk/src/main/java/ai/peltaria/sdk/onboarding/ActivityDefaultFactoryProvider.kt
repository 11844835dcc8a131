package ai.peltaria.sdk.onboarding

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Provide default view model factory backed by the hosting ComponentActivity.
 */
class ActivityDefaultFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Returned on each call, so the factory in use is always the activity's current default.
        return activity.defaultViewModelProviderFactory
    }
}
