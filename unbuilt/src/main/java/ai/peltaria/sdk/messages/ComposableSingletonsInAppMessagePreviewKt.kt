/*
 * Holds six preview lambdas, each wrapping one renderer call in a keyed composable lambda instance
 * created once, when the object is first accessed. Every lambda applies the same skip test: it
 * calls its renderer unless the masked change bits equal 2 and the composer is skipping, in which
 * case it jumps to the group end.
 */
package ai.peltaria.sdk.messages

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The suppression covers the casts to Function2<Composer, Int, Unit>, whose type arguments are not
 * checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$InAppMessagePreviewKt` {
    /**
     * The integer is this lambda's key, and each of the six keys here is distinct. The lambda
     * declares Composer? but is exposed as taking a non-null Composer.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -931621086,
        false,
        { composer: Composer?, changed: Int ->
            // Skip when nothing changed and the composer allows skipping
            if (changed and 0xb != 2 || !composer!!.skipping){
                WrapperRenderer()
            } else {
                composer!!.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1697076308,
        false,
        { composer: Composer?, changed: Int ->
            if (changed and 0xb != 2 || !composer!!.skipping){
                ModalRenderer()
            } else {
                composer!!.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        481380819,
        false,
        { composer: Composer?, changed: Int ->
            if (changed and 0xb != 2 || !composer!!.skipping){
                BannerRenderer()
            } else {
                composer!!.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1235853605,
        false,
        { composer: Composer?, changed: Int ->
            if (changed and 0xb != 2 || !composer!!.skipping){
                ToastRenderer()
            } else {
                composer!!.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        387999731,
        false,
        { composer: Composer?, changed: Int ->
            if (changed and 0xb != 2 || !composer!!.skipping){
                FullscreenRenderer()
            } else {
                composer!!.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * As with the others, changed = 2 with a skipping composer skips TooltipRenderer; any other
     * masked value, such as 0 or 1, calls it.
     */
    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
        8060091,
        false,
        { composer: Composer?, changed: Int ->
            if (changed and 0xb != 2 || !composer!!.skipping){
                TooltipRenderer()
            } else {
                composer!!.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>
}
