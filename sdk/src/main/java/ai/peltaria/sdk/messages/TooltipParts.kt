/*
 * Thin adapters that give the tooltip card its CTA and secondary labels, its close icon and its
 * tap handlers, each forwarding to a Tooltip* function with the colour or callbacks it is passed.
 * The composable forms are called inline in a row or box. The other forms return a content lambda
 * or handler to hand to a button. CtaLabel and ctaLabel differ only in colour: Color.Unspecified
 * versus the given button colour.
 */
package ai.peltaria.sdk.messages

import android.view.View
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

// The pieces of the tooltip card, built from the Tooltip* parts.

/** The CTA label on a filled button: in the button's content colour. */
@Composable
internal fun RowScope.CtaLabel(content: MessageContent, ctaText: String) = TooltipCtaContent(content, ctaText, Color.Unspecified)

@Composable
internal fun RowScope.SecondaryCtaLabel(content: MessageContent, secondaryText: String, textColor: Color) =
    TooltipSecondaryContent(content, secondaryText, textColor)

@Composable
internal fun CloseIcon(textColor: Color) = TooltipCloseIcon(textColor)

/**
 * Same label as CtaLabel, but drawn with buttonColor instead of the button's content colour.
 */
internal fun ctaLabel(content: MessageContent, ctaText: String, buttonColor: Color): @Composable RowScope.() -> Unit =
    { TooltipCtaContent(content, ctaText, buttonColor) }

internal fun secondaryLabel(content: MessageContent, secondaryText: String, textColor: Color): @Composable RowScope.() -> Unit =
    { TooltipSecondaryContent(content, secondaryText, textColor) }

internal fun closeIconContent(textColor: Color): @Composable () -> Unit = { TooltipCloseIcon(textColor) }

internal fun ctaTapHandler(view: View?, content: MessageContent, onCTATap: () -> Unit): () -> Unit =
    TooltipCtaAction(view, content, onCTATap)

/**
 * tooltipVisible is passed through so the dismiss action can hide the tooltip itself, not only
 * call onDismiss.
 */
internal fun dismissTapHandler(scope: CoroutineScope, onDismiss: () -> Unit, tooltipVisible: MutableState<Boolean>): () -> Unit =
    TooltipDismissAction(scope, onDismiss, tooltipVisible)

/**
 * The secondary CTA only dismisses; it has no URL handling of its own.
 */
internal fun secondaryDismissHandler(onDismiss: () -> Unit): () -> Unit = { onDismiss() }
