package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Fetch dynamic options for select fields.
 */
internal class FormInputSelectOptionsLoader(private val optionSetId: String, private val optionSetVersion: Int?, private val dynamicOptions: MutableState<List<InputOption>>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        // Hydrate the cache first and show cached items if there are any.
        OptionSetStore.hydrate(optionSetId)
        val hydrated = OptionSetStore.cachedItems(optionSetId)
        // Empty results never replace current options, neither here nor after refresh, so a cold
        // cache or failed refresh leaves what is shown.
        if (hydrated.isNotEmpty()) dynamicOptions.value = hydrated
        // Then refresh with the option set client.
        val client = PeltaRia.optionSetClient
        val fresh = OptionSetStore.refresh(optionSetId, client, optionSetVersion)
        if (fresh.isNotEmpty()) dynamicOptions.value = fresh
    }
}
