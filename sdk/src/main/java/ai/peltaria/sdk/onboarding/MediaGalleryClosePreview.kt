package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

/**
 * Closes the full-screen image preview by clearing [previewUrl].
 */
internal class MediaGalleryClosePreview(
    private val previewUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Null means no preview, so any image preview hides on the next recomposition.
        previewUrl.value = null
    }
}
