/*
 * Closes the image preview by setting the shared preview URL state to null.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class MediaGalleryClosePreviewInner(
    private val previewUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        previewUrl.value = null
    }
}
