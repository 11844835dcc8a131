package ai.peltaria.sdk.paywalls

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Hides the post-purchase overlay after a delay, unless it has been replaced meanwhile. */
internal fun PaywallScreenOverlayTimer(
    target: PostPurchaseOverlayState,
    postPurchaseOverlay: MutableState<PostPurchaseOverlayState?>
): suspend CoroutineScope.() -> Unit = {
                        delay(4000L)
                        if (postPurchaseOverlay.value === target) {
                            // The identity check keeps a newer overlay shown after the 4 seconds;
                            // only the overlay this timer was started for is cleared.
                            postPurchaseOverlay.value = null
                        }
                    }
