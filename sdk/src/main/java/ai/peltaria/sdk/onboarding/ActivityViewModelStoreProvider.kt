package ai.peltaria.sdk.onboarding

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * ViewModel store scoped to the hosting activity.
 */
class ActivityViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Scopes view models to the activity, so they survive configuration changes along with it.
        return activity.viewModelStore
    }
}
