/*
 * Draws a paywall session as a full-screen column of sections with a drag handle, a close button,
 * a confetti layer and a post-purchase overlay. The state for plan choice, purchasing, promo code,
 * toggles, drag offset and dismissal is remembered here and handed to small action objects. Each
 * way to close (back, close button, handle drag) ends in the session's dismissed. Setting
 * isDismissing first slides the column down by its height over 250 ms. A purchase runs through
 * onPlanSelected: success shows the success overlay and then closes, and failure shows a failure
 * overlay and keeps the paywall open.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.billing.PurchaseResult
import ai.peltaria.sdk.core.ConfettiOverlay
import ai.peltaria.sdk.core.LottieBlock
import ai.peltaria.sdk.core.LottieBlockView
import ai.peltaria.sdk.core.ParticleEffect
import ai.peltaria.sdk.core.StyleEngine
import ai.peltaria.sdk.core.TemplateEngine
import ai.peltaria.sdk.core.URLSafety
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Colors of the promo code's success and error messages.
 */
private val SUCCESS_COLOR = Color(0xFF15803D)
private val ERROR_COLOR = Color(0xFFB91C1C)

/**
 * The paywall: its sections in a list, a close button and a drag handle (when it may be dismissed),
 * confetti on buying, and the post-purchase overlay. Every text may be localised by key
 * (`<section id or type>.<field>`, e.g. `header.title`).
 */
@Composable
internal fun PaywallScreen(session: PaywallSession) {
    val config = session.config
    val currentView = LocalView.current
    // Used to sanitize and open legal link URLs.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered once, so the template context is built on first composition and not refreshed
    // afterwards.
    val loc = remember { PaywallScreenLocAction(config, TemplateEngine.buildContext()) }
    val plans = remember { effectivePlans(config) }
    // The first effective plan starts selected; with no plans the id is empty and no card shows as
    // selected.
    val selectedPlanId = remember { mutableStateOf(plans.firstOrNull()?.id.orEmpty()) }
    val isPurchasing = remember { mutableStateOf(false) }
    val showConfetti = remember { mutableStateOf(false) }
    val promoCode = remember { mutableStateOf("") }
    // The screen reads "validating", "success" and "error"; an empty or other value shows no
    // message and does not by itself disable Apply.
    val promoState = remember { mutableStateOf("") }
    // Keyed by section id, else by type; handed to the buy action.
    val toggleStates = remember { mutableStateMapOf<String, Boolean>() }
    val dragOffset = remember { mutableStateOf(0f) }
    val isDismissing = remember { mutableStateOf(false) }
    val postPurchaseOverlay = remember { mutableStateOf<PostPurchaseOverlayState?>(null) }
    val onDismiss: (DismissReason) -> Unit = session::dismissed
    val dismiss = { triggerDismiss(config, coroutineScope, onDismiss, isDismissing) }
    // Goes from 0 to 1 over 250 ms once isDismissing is set. Multiplied by the height, it moves
    // the column down a full screen, e.g. a 2000 px tall column ends 2000 px down, while
    // triggerDismiss waits the same 250 ms.
    val exit by animateFloatAsState(if (isDismissing.value) 1f else 0f, tween(250), label = "exit")
    val accent = PeltaRia.brandAccentColor()
    // Back takes the same path as the close button, so it does nothing when dismissal is disabled.
    BackHandler { dismiss() }

    val onPlanSelected = { plan: PaywallPlan, metadata: Map<String, Any> ->
        coroutineScope.launch {
            val result = session.purchase(plan, metadata)
            // Cleared once the result is in, whatever it is, so the call to action is enabled
            // again.
            isPurchasing.value = false
            val success = config.post_purchase?.on_success
            val failure = config.post_purchase?.on_failure
            if (result is PurchaseResult.Purchased) {
                // With on_success the overlay shows without a close button, waits delay_ms (0 when
                // unset) and runs the action; a deep link runs only when its URL is set.
                if (success != null) {
                    postPurchaseOverlay.value = PostPurchaseOverlayState(
                        message = success.message?.let { loc("post_purchase.success", it) },
                        confetti = success.confetti == true, lottieUrl = success.lottie_url, action = success.action, allowDismiss = false,
                    )
                    delay((success.delay_ms ?: 0).toLong())
                    when (success.action) {
                        "deep_link" -> success.deep_link_url?.let(session::postPurchaseDeepLink)
                        "next_step" -> session.postPurchaseNextStep()
                    }
                }
                // Every successful purchase closes the paywall, at once when no on_success is
                // configured.
                onDismiss(DismissReason.PURCHASED)
            } else if (failure != null) {
                val overlay = PostPurchaseOverlayState(
                    message = failure.message?.let { loc("post_purchase.failure", it) },
                    retryText = if (failure.action == "retry") loc("post_purchase.retry", failure.retry_text ?: "Try again") else null,
                    action = failure.action, allowDismiss = failure.allow_dismiss ?: true,
                )
                postPurchaseOverlay.value = overlay
                // Launched from the purchase coroutine, so it runs as its child and is cancelled
                // with the screen's scope.
                launch(block = PaywallScreenOverlayTimer(overlay, postPurchaseOverlay))
            }
        }
        Unit
    }
    // Shared by the call-to-action button and the overlay's retry button.
    val buy = PaywallScreenPlanSelectAction(
        currentView, config, toggleStates, onPlanSelected, selectedPlanId, isPurchasing, showConfetti, promoState, promoCode,
    )
    val selectPlan = PaywallScreenPlanIdAction(currentView, config, selectedPlanId)
    val setPromoState = PaywallScreenPromoStateAction(promoState)
    val setPromoCode = PaywallScreenPromoCodeAction(promoCode)
    val layout = config.layout
    val sections = layout?.sections.orEmpty()

    // Children stack in order: the paywall column, then the confetti, then the overlay on top.
    Box(Modifier.fillMaxSize()) {
        // The translation adds the drag offset and the exit slide, so both move the whole column,
        // handle included.
        Column(
            Modifier.fillMaxSize()
                .graphicsLayer { translationY = dragOffset.value + exit * size.height }
                .paywallBackground(layout?.background),
        ) {
            // Shown unless dismissal is explicitly disabled; a missing dismiss config keeps them.
            if (config.dismiss?.enabled != false) {
                Box(Modifier.fillMaxWidth()) {
                    Box(
                        Modifier.align(Alignment.Center).size(96.dp, 40.dp)
                            .semantics { contentDescription = loc("drag_handle", "Drag down to close") }
                            .pointerInput(Unit) {
                                // Vertical drag amounts go to dragOffset; the end handler is given
                                // the same inputs as triggerDismiss.
                                detectVerticalDragGestures(
                                    onDragEnd = PaywallScreenDragDismissAction(dragOffset, config, coroutineScope, onDismiss, isDismissing),
                                    onVerticalDrag = PaywallScreenDragAmountAction(dragOffset),
                                )
                            },
                    ) {
                        Box(Modifier.align(Alignment.Center).size(36.dp, 4.dp).background(Color.Gray, RoundedCornerShape(2.dp)))
                    }
                    // Only "top_left" puts the button at the start; any other position, or none,
                    // puts it at the end.
                    val side = if (config.dismiss?.position == "top_left") Alignment.CenterStart else Alignment.CenterEnd
                    IconButton(onClick = dismiss, modifier = Modifier.align(side)) { Icon(Icons.Default.Close, loc("close", "Close")) }
                }
            }
            // Takes the height left under the handle row; padding defaults to 16 dp and spacing to
            // 12 dp.
            LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues((layout?.padding ?: 16f).dp),
                verticalArrangement = Arrangement.spacedBy((layout?.spacing ?: 12f).dp),
            ) {
                items(
                    sections.size,
                    key = indexedItemKey(paywallSectionKey, sections),
                    contentType = PaywallItemContentType(sections),
                ) { idx ->
                    val section = sections[idx]
                    val data = section.data ?: PaywallSectionData()
                    // This is both the localization prefix and the toggle key: a header with no id
                    // reads "header.title", and two toggles with no id share one switch state.
                    val key = section.id ?: section.type
                    val text = { field: String, fallback: String -> loc("$key.$field", fallback) }
                    // A section of any other type draws nothing.
                    when (section.type) {
                        "header" -> Column {
                            data.title?.let { Text(text("title", it), fontSize = 26.sp, fontWeight = FontWeight.Bold) }
                            data.subtitle?.let { Text(text("subtitle", it), color = Color.DarkGray) }
                        }
                        "features" -> Column {
                            // Items are localised by index, e.g. the first as "features.items.0"
                            // for a features section without an id.
                            data.items.orEmpty().forEachIndexed { i, item -> Text("✓  " + text("items.$i", item)) }
                        }
                        "plans" -> {
                            // Cards come from the screen's effective plans, not this section's
                            // data, so every plans section shows the same list; names localise as
                            // "plan.<id>.name".
                            val card = @Composable { plan: PaywallPlan, modifier: Modifier ->
                                PlanCard(loc("plan.${plan.id}.name", plan.name), plan.price, plan.id == selectedPlanId.value, accent, modifier) {
                                    selectPlan(plan.id)
                                }
                            }
                            if (layout?.plan_display_style == "horizontal") {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { plans.forEach { card(it, Modifier.weight(1f)) } }
                            } else {
                                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { plans.forEach { card(it, Modifier.fillMaxWidth()) } }
                            }
                        }
                        "toggle" -> Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text("title", data.title.orEmpty()), Modifier.weight(1f))
                            // The == true test shows a toggle that was never set as off.
                            Switch(checked = toggleStates[key] == true, onCheckedChange = { toggleStates[key] = it })
                        }
                        "promo_input" -> Column {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                OutlinedTextField(
                                    value = promoCode.value,
                                    onValueChange = { setPromoCode(it); setPromoState("") },
                                    modifier = Modifier.weight(1f),
                                    placeholder = { Text(text("placeholder", data.placeholder ?: "Promo code")) },
                                    singleLine = true,
                                )
                                // Disabled while the code is blank or a check is running, so one
                                // code is checked at a time.
                                TextButton(
                                    enabled = promoCode.value.isNotBlank() && promoState.value != "validating",
                                    onClick = {
                                        val code = promoCode.value
                                        setPromoState("validating")
                                        coroutineScope.launch {
                                            // False when the session has no delegate.
                                            val valid = session.submitPromoCode(code)
                                            // A code edited meanwhile is not the one checked: it stays unchecked.
                                            if (promoCode.value == code) PaywallPromoInputSectionLambda1(setPromoState)(valid)
                                        }
                                    },
                                ) { Text(text("apply", "Apply")) }
                            }
                            when (promoState.value) {
                                "success" -> Text(text("success", "Code applied"), color = SUCCESS_COLOR)
                                "error" -> Text(text("error", "This code is not valid"), color = ERROR_COLOR)
                            }
                        }
                        "cta" -> Button(
                            onClick = buy,
                            enabled = !isPurchasing.value,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = accent),
                        ) { Text(text("title", data.title ?: "Continue")) }
                        "legal" -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            data.text?.let { Text(text("text", it), fontSize = 12.sp, textAlign = TextAlign.Center) }
                            Row {
                                data.links.orEmpty().forEachIndexed { i, link ->
                                    val onClick: () -> Unit = if (link.action == "restore") {
                                        {
                                            session.action("restore")
                                            coroutineScope.launch { if (session.restore()) onDismiss(DismissReason.RESTORED) }
                                        }
                                    } else {
                                        // Other links open only a URL for which
                                        // URLSafety.sanitized returns non-null; otherwise the
                                        // button gets noOpLinkClick. The reported action defaults
                                        // to "open_url".
                                        URLSafety.sanitized(link.url, context)?.let { uri ->
                                            { session.action(link.action ?: "open_url"); open(context, uri) }
                                        } ?: noOpLinkClick
                                    }
                                    TextButton(onClick = onClick) { Text(text("links.$i", link.label), fontSize = 12.sp) }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shown only when a particle effect is configured, and driven by showConfetti.
        config.particle_effect?.let { ConfettiOverlay(it, showConfetti.value) }
        // The clickable without indication takes every tap, so the paywall below cannot be used
        // while the overlay shows.
        postPurchaseOverlay.value?.let { overlay ->
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).clickable(null, null) {},
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    Modifier.padding(32.dp).background(Color.White, RoundedCornerShape(16.dp)).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    overlay.lottieUrl?.let { LottieBlockView(LottieBlock(it, height = 120f)) }
                    overlay.message?.let { Text(it, textAlign = TextAlign.Center) }
                    // Retry clears the overlay and runs the same buy action again.
                    overlay.retryText?.let { TextButton({ postPurchaseOverlay.value = null; buy() }) { Text(it) } }
                    // Close only clears the overlay; the paywall stays open.
                    if (overlay.allowDismiss) TextButton({ postPurchaseOverlay.value = null }) { Text(loc("post_purchase.close", "Close")) }
                }
                // Falls back to a default ParticleEffect when the paywall configures none.
                if (overlay.confetti) ConfettiOverlay(config.particle_effect ?: ParticleEffect(), true)
            }
        }
    }
}

@Composable
private fun PlanCard(name: String, price: String?, selected: Boolean, accent: Color, modifier: Modifier, onClick: () -> Unit) {
    // A selected card gets a 2 dp accent border and the others a 1 dp light gray one; selectable
    // marks each card as a radio button for accessibility.
    Column(
        modifier.border(if (selected) 2.dp else 1.dp, if (selected) accent else Color.LightGray, RoundedCornerShape(12.dp))
            .selectable(selected, onClick = onClick, role = Role.RadioButton)
            .padding(16.dp),
    ) {
        Text(name, fontWeight = FontWeight.SemiBold)
        price?.let { Text(it, color = Color.DarkGray) }
    }
}

/** The background color, with the gradient (vertical, or radial) over it; stops without a position are spread evenly. */
private fun Modifier.paywallBackground(background: PaywallBackground?): Modifier {
    // White when the color is missing or colorOrNull returns null.
    val color = StyleEngine.colorOrNull(background?.color) ?: Color.White
    val stops = background?.gradient?.stops.orEmpty()
    // A gradient needs two stops, so fewer give the plain color.
    if (stops.size < 2) return background(color)
    // A stop without a position gets i / (n - 1), so three such stops sit at 0, 0.5 and 1. A color
    // that parses as unspecified takes the background color.
    val colorStops = stops.mapIndexed { i, stop ->
        (stop.position?.toFloat() ?: (i / (stops.size - 1f))) to StyleEngine.parseColor(stop.color.orEmpty()).takeOrElse { color }
    }.toTypedArray()
    // Only "radial" gives a radial gradient; any other type is vertical.
    val brush = if (background?.gradient?.type == "radial") Brush.radialGradient(*colorStops) else Brush.verticalGradient(*colorStops)
    // The plain color is painted under the gradient, so translucent stops show it.
    return background(color).background(brush)
}

private fun open(context: Context, uri: Uri) {
    try {
        // Any exception, such as no app for the URI, is caught and ignored, so the tap does
        // nothing.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (_: Exception) {
    }
}
