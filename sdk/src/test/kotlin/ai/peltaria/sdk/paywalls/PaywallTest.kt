/*
 * Tests the "pro" paywall against a stub store and the stub backend. Purchase, restore, promo-code
 * and dismiss results are checked through the calls made to the paywall and billing delegates,
 * recorded in calls. They are also checked through the events the backend receives. setUp points
 * the stub store at a test catalogue and sets both delegates before the SDK initializes. tearDown
 * resets the store and clears both delegates, so no state carries into the next test. idle runs
 * the main looper and then waits for Compose, and most UI steps go through it.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaBillingDelegate
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.billing.Entitlement
import ai.peltaria.sdk.billing.NativeBillingManager
import ai.peltaria.sdk.billing.resolveProduct
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.generated.PeltaRiaPaywallDelegate
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import ai.peltaria.stubs.PlayStore
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val backend = BackendServer()
    /**
     * A thread-safe list, so delegate callbacks can append from any thread while the test reads
     * it.
     */
    private val calls = CopyOnWriteArrayList<String>()

    private val delegate = object : PeltaRiaPaywallDelegate {
        override fun onPaywallPresented(paywallId: String) { calls += "presented $paywallId" }
        override fun onPaywallPurchaseCompleted(paywallId: String, productId: String, transaction: Map<String, Any>) {
            calls += "completed $productId trial=${transaction["is_trial"]}"
        }
        override fun onPaywallPurchaseFailed(paywallId: String, error: Throwable, errorType: String, productId: String?) {
            calls += "failed $productId $errorType"
        }
        override fun onPaywallRestoreCompleted(paywallId: String, restoredProductIds: List<String>) { calls += "restored $restoredProductIds" }
        override fun onPaywallDismissed(paywallId: String) { calls += "dismissed" }
        override fun onPostPurchaseDeepLink(paywallId: String, url: String) { calls += "deep link $url" }
        // Accepts only the code "SAVE10".
        override suspend fun onPromoCodeSubmit(paywallId: String, code: String) = code == "SAVE10"
    }

    private val billing = object : PeltaRiaBillingDelegate {
        override fun onPurchaseFailed(productId: String, error: Throwable) { calls += "billing failed $productId" }
        override fun onEntitlementsChanged(entitlements: List<Entitlement>) {
            calls += "entitlements ${entitlements.map { "${it.productId} trial=${it.isTrial}" }}"
        }
    }

    @Before
    fun setUp() {
        useConfigTree()
        // Points the stub store at a product catalogue taken from the test resources.
        System.setProperty(PlayStore.CATALOGUE_PROPERTY, javaClass.getResource("/billing/catalogue.json")!!.path)
        PeltaRia.billingDelegate = billing
        PeltaRia.paywall.setDelegate(delegate)
        PeltaRia.initialize(compose.activity, "test-key", PeltaRiaOptions(batchSize = 1), backend.baseUrl)
        idle()
    }

    @After
    fun tearDown() {
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
        PlayStore.reset()
        PeltaRia.billingDelegate = null
        PeltaRia.paywall.setDelegate(null)
    }

    private fun idle() {
        // Pending main-looper work runs first, then Compose settles any recomposition that work
        // caused.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    private fun present() {
        // present returns true only for a known paywall id.
        assertTrue(PeltaRia.paywall.present(compose.activity, "pro"))
        idle()
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        idle()
    }

    /** The properties of the last event of that name that reached the backend. */
    private fun event(name: String): JSONObject {
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds across every event of every request. It returns the
        // properties of the newest event with that name, and throws if none arrives.
        while (System.currentTimeMillis() < end) {
            val events = backend.requests.flatMap { r ->
                JSONObject(r.body).getJSONArray("events").let { a -> (0 until a.length()).map(a::getJSONObject) }
            }
            events.lastOrNull { it.getString("event") == name }?.let { return it.getJSONObject("properties") }
            Thread.sleep(20)
        }
        throw AssertionError("No $name event")
    }

    @Test
    fun buyingThroughTheUnpaidStandInFailsAndTheDelegatesAndEventsSaySo() {
        // An unknown id returns false and presents nothing, so the first recorded call is the
        // "pro" paywall being presented.
        assertFalse(PeltaRia.paywall.present(compose.activity, "unknown"))
        present()
        click("Yearly")
        compose.onNodeWithText("Yearly").assertIsSelected()
        click("Subscribe")
        // With no approved purchase, the store fails. The billing delegate hears of it before the
        // paywall delegate, which gets the error type store_error.
        assertEquals(listOf("presented pro", "billing failed pro_yearly", "failed pro_yearly store_error"), calls)
        assertEquals("store_error", event("purchase_failed").getString("error_type"))
        assertEquals("pro_yearly", event("paywall_purchase_failed").getString("product_id"))
        compose.onNodeWithText("Payment failed").assertExists()

        // Failing again shows an equal overlay: the first one's timer leaves it, its own clears it.
        compose.mainClock.advanceTimeBy(2000)
        click("Try again")
        compose.mainClock.advanceTimeBy(2500)
        compose.onNodeWithText("Payment failed").assertExists()
        compose.mainClock.advanceTimeBy(2000)
        compose.onNodeWithText("Payment failed").assertDoesNotExist()
    }

    @Test
    fun anApprovedPurchaseCompletesShowsTheEntitlementAndFollowsTheDeepLink() {
        PlayStore.approvePurchase("pro_yearly")
        present()
        click("Yearly")
        click("Subscribe")
        // Removing the entitlement callback first leaves its place in the order unchecked.
        assertTrue(calls.remove("entitlements [pro_yearly trial=true]"))
        // After the purchase completes, the deep link is followed and then the paywall is
        // dismissed.
        assertEquals(listOf("presented pro", "completed pro_yearly trial=true", "deep link app://welcome", "dismissed"), calls)
        assertEquals(false, event("purchase_completed").getBoolean("is_restored"))
    }

    @Test
    fun anOwnedProductIsResumedThroughRestoreAndRestoreClosesTheScreenUnlessSkippedOnce() {
        // With no plan picked, Subscribe buys pro_monthly. Because it is already owned, it is
        // restored rather than charged, and the event says is_restored true.
        PlayStore.own("pro_yearly")
        PlayStore.own("pro_monthly")
        present()
        click("Subscribe")
        assertTrue(calls.contains("completed pro_monthly trial=false"))
        assertEquals(true, event("purchase_completed").getBoolean("is_restored"))

        // Adds a one-time product, so Restore returns subscriptions and in-app products together.
        PlayStore.own("lifetime", BillingClient.ProductType.INAPP)
        present()
        calls.clear()
        // The flag keeps the screen open on the next Restore only. The second Restore dismisses
        // the screen again.
        PeltaRia.paywall.skipNextAutoDismissOnRestore = true
        click("Restore")
        assertEquals(listOf("restored [pro_yearly, pro_monthly, lifetime]"), calls.filter { it.startsWith("restored") || it == "dismissed" })
        click("Restore")
        assertEquals("dismissed", calls.last())
    }

    @Test
    fun onlyAnAcceptedPromoCodeGoesIntoThePurchase() {
        present()
        compose.onNodeWithText("Promo code").performTextReplacement("BAD")
        click("Apply")
        compose.onNodeWithText("This code is not valid").assertExists()
        click("Subscribe")
        // A rejected code is left out of the purchase-start event.
        assertFalse(event("paywall_purchase_started").has("promo_code"))
        // The paywall stays open after Close, since the promo field still holds "BAD".
        click("Close")

        compose.onNodeWithText("BAD").performTextReplacement("SAVE10")
        click("Apply")
        compose.onNodeWithText("Code applied").assertExists()
        // Clearing old requests means event cannot return the earlier purchase start, which
        // carried no code.
        backend.requests.clear()
        click("Subscribe")
        assertEquals("SAVE10", event("paywall_purchase_started").getString("promo_code"))
    }

    @Test
    fun aShortDragSnapsBackAndALongOneDismisses() {
        present()
        val handle = compose.onNodeWithContentDescription("Drag down to close")
        // A 100 px drag snaps back. The 400 px drag below dismisses once the clock has moved past
        // its animation.
        handle.performTouchInput { swipe(center, center + Offset(0f, 100f)) }
        idle()
        assertFalse(calls.contains("dismissed"))
        handle.performTouchInput { swipe(center, center + Offset(0f, 400f)) }
        compose.mainClock.advanceTimeBy(1000)
        idle()
        assertEquals("dismissed", calls.last())
    }

    @Test
    fun aSubscriptionIsPreferredOverAOneTimeProductOfTheSameId() {
        val manager = NativeBillingManager(compose.activity) { null }
        // The catalogue id "both" is looked up, and the subscription type wins.
        val product = runBlocking { manager.resolveProduct(manager.client, "both") }
        assertEquals(BillingClient.ProductType.SUBS, product?.productType)
        manager.close()
    }
}
