package ai.peltaria.sdk

import ai.peltaria.sdk.billing.NativeBillingManager
import ai.peltaria.sdk.config.ExperimentManager
import ai.peltaria.sdk.config.RemoteConfigManager
import ai.peltaria.sdk.core.StyleEngine
import ai.peltaria.sdk.events.ClientSeqCounter
import ai.peltaria.sdk.events.DroppedEventsCounter
import ai.peltaria.sdk.events.EventQueue
import ai.peltaria.sdk.events.EventQueueLifecycleObserver
import ai.peltaria.sdk.events.EventTracker
import ai.peltaria.sdk.feedback.SurveyManager
import ai.peltaria.sdk.generated.PeltaRiaPaywallDelegate
import ai.peltaria.sdk.messages.MessageConfig
import ai.peltaria.sdk.messages.MessageManager
import ai.peltaria.sdk.paywalls.PaywallContext
import ai.peltaria.sdk.paywalls.PaywallManager
import ai.peltaria.sdk.onboarding.OptionSetClient
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.firestore.FirebaseFirestore
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The SDK's entry point. [initialize] starts it; events tracked before the start wait in a small
 * buffer and are sent after it.
 */
object PeltaRia {
    /**
     * At most 100 events wait before the start; a 101st app event evicts the oldest.
     */
    private const val PRE_INIT_BUFFER_SIZE = 100
    private const val IDENTITY_PREFS = "peltaria_identity"

    internal var applicationContext: Context? = null
        private set
    internal var apiKey: String = ""
        private set

    /** Base URL of the backend that events (and the SDK's other HTTP calls) go to. */
    internal var baseUrl: String = Environment.PRODUCTION.baseUrl
        private set
    internal var options: PeltaRiaOptions = PeltaRiaOptions()
        private set
    internal var identity: DeviceIdentity = DeviceIdentity(anonId = "")
        private set

    @Volatile
    internal var lastScreenName: String? = null
    internal var brandAccentHex: String? = null

    val remoteConfig = RemoteConfigModule()
    val experiments = ExperimentsModule()
    val deepLinks = DeepLinksModule()
    val surveys = SurveysModule()
    val inAppMessages = InAppMessagesModule()
    val paywall = PaywallModule()
    internal var remoteConfigManager: RemoteConfigManager? = null
        private set
    internal var surveyManager: SurveyManager? = null
    internal var messageManager: MessageManager? = null
        private set
    /** The messages that serve when there is no remote config. */
    internal val activeMessages: Map<String, MessageConfig> = emptyMap()

    /** The app's delegate for purchases, restores and entitlement changes. */
    var billingDelegate: PeltaRiaBillingDelegate? = null
    private var billingManager: NativeBillingManager? = null

    /** Fetches the option sets of onboarding select blocks from [baseUrl]. */
    internal val optionSetClient: OptionSetClient
        get() = OptionSetClient(baseUrl, apiKey)

    /** The brand accent; an unset or unreadable [brandAccentHex] gives the default accent. */
    internal fun brandAccentColor(): Color =
        StyleEngine.colorOrNull(brandAccentHex) ?: Color(0xFF6366F1)

    /** The activity in front, that the SDK's dialogs and screens show on. */
    internal val currentActivity: Activity?
        get() = ActivityTracker.current?.get()

    private var initDelegate: PeltaRiaInitDelegate? = null
    internal var eventTracker: EventTracker? = null
        private set
    private var eventQueue: EventQueue? = null
    private var lifecycleObserver: EventQueueLifecycleObserver? = null
    /**
     * Guarded by lock together with eventTracker.
     */
    private val preInitBuffer = ArrayDeque<PendingEvent>()
    private val lock = Any()

    private class PendingEvent(
        val event: String,
        val properties: Map<String, Any?>,
        val timestamp: Long,
    )

    /**
     * Starts the SDK: the event queue (sending to [baseUrl]) and the managers. A later call replaces
     * the earlier start. A part that fails to start is reported to [initDelegate] and the rest runs on.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        context: Context,
        apiKey: String,
        options: PeltaRiaOptions = PeltaRiaOptions(),
        baseUrl: String = Environment.PRODUCTION.baseUrl,
        initDelegate: PeltaRiaInitDelegate? = null,
    ) {
        // Only the application context is kept, so a passed activity is not held.
        val app = context.applicationContext
        // Set first so everything the start logs uses the new level.
        Log.level = options.logLevel
        // Stopping first lets a repeat call shut the earlier queue and billing before replacing
        // them; events tracked meanwhile wait in the buffer.
        stop()
        this.applicationContext = app
        this.apiKey = apiKey
        // Trimming a trailing slash keeps "$baseUrl/v1/events" free of a double slash.
        this.baseUrl = baseUrl.trimEnd('/')
        this.options = options
        this.initDelegate = initDelegate

        (app as? Application)?.let {
            // Unregistering first keeps a repeat initialize from registering ActivityTracker
            // twice.
            it.unregisterActivityLifecycleCallbacks(ActivityTracker)
            it.registerActivityLifecycleCallbacks(ActivityTracker)
        }
        ClientSeqCounter.init(app)
        DroppedEventsCounter.init(app)
        // Identity is loaded before startEvents, so buffered events sent there carry the stored
        // anon id.
        loadIdentity(app)
        // The new manager takes the delegate and suppression set on inAppMessages before the
        // start.
        messageManager = MessageManager().apply {
            setDelegate(inAppMessages.delegate)
            suppressDisplay(inAppMessages.suppressed)
        }
        // Each part starts in its own try, so a failure here still lets config and paywalls start.
        try {
            startEvents(app)
        } catch (e: Exception) {
            reportDegraded(e)
        }
        // The surveys.manager setter hands the new manager any delegate set earlier.
        surveyManager = SurveyManager().also { surveys.manager = it }
        try {
            startConfig(app)
        } catch (e: Exception) {
            reportDegraded(e)
        }
        // Paywalls need the remote config manager; without one requireNotNull throws and that is
        // reported here.
        try {
            startPaywalls(app)
        } catch (e: Exception) {
            reportDegraded(e)
        }
    }

    /** Tracks an app event. */
    @JvmStatic
    @JvmOverloads
    fun track(event: String, properties: Map<String, Any?>? = null) {
        // App events may evict buffered ones; surveys and messages are told even before the start,
        // through whatever managers exist.
        record(event, properties.orEmpty(), evictOldest = true)
        surveyManager?.onEvent(event)
        messageManager?.onEventTracked(event)
    }

    /**
     * Identifies the user: an identify event carries the new user id, the device's anonymous id and,
     * on a switch of users, the previous one; later events carry the new user id.
     */
    @JvmStatic
    @JvmOverloads
    fun identify(userId: String, traits: Map<String, Any>? = null) {
        val previous = identity
        // An anon id not yet loaded is passed as null.
        val props = buildIdentifyProps(userId, previous.anonId.ifEmpty { null }, previous.userId, traits)
        // The new traits replace the old ones; null clears them.
        identity = previous.copy(userId = userId, traits = traits)
        // Saved before the event is recorded, so the user id persists even if the event is
        // dropped.
        saveIdentity()
        trackInternal(IDENTIFY_EVENT, props)
    }

    /** Tracks an event of the SDK's own. */
    internal fun trackInternal(event: String, properties: Map<String, Any?> = emptyMap()) {
        // SDK events never evict buffered events and do not reach surveys or messages.
        record(event, properties, evictOldest = false)
    }

    /** Presents a survey by id (a screen's section action). */
    internal fun showSurvey(surveyId: String) = surveys.present(surveyId)

    internal fun reportDegraded(reason: Throwable) {
        Log.error("Running degraded: ${reason.message}")
        initDelegate?.onInitDegraded(reason)
    }


    /**
     * Before the start, events wait in the buffer. A full buffer makes room for an app event by
     * dropping the oldest one; an event of the SDK's own is dropped instead.
     */
    private fun record(event: String, properties: Map<String, Any?>, evictOldest: Boolean) {
        // Only the tracker is read under the lock; tracking happens outside it, so a slow track
        // blocks no other caller.
        val tracker = synchronized(lock) {
            eventTracker ?: run {
                if (preInitBuffer.size >= PRE_INIT_BUFFER_SIZE) {
                    if (!evictOldest) {
                        Log.warning(PreInitDropMessage(event))
                        return
                    }
                    preInitBuffer.removeFirst()
                    Log.warning(PreInitOverflowMessage)
                }
                // The timestamp is taken now, so a buffered event keeps its own time when sent
                // later.
                preInitBuffer.addLast(PendingEvent(event, properties, System.currentTimeMillis()))
                return
            }
        }
        tracker.track(event, properties)
    }

    private fun startEvents(app: Context) {
        val queue = EventQueue(app, "$baseUrl/v1/events", apiKey, options.batchSize, options.flushInterval)
        // The identity lambda is read for each event, so an identify applies to later events.
        val tracker = EventTracker(queue, { identity }, ScreenNameProvider)
        val observer = EventQueueLifecycleObserver(queue)
        eventQueue = queue
        lifecycleObserver = observer
        // The lifecycle observer is added on the main thread, posted there when the start runs
        // elsewhere.
        onMainThread { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) }
        // The tracker is published and the buffer drained under one lock, so no event lands in the
        // buffer after the drain.
        val pending = synchronized(lock) {
            eventTracker = tracker
            preInitBuffer.toList().also { preInitBuffer.clear() }
        }
        pending.forEach { tracker.track(it.event, it.properties, it.timestamp) }
    }

    /** Remote config (cached values at once, then a fetch) and the experiments drawn from it. */
    private fun startConfig(app: Context) {
        val config = RemoteConfigManager(app, FirebaseFirestore.getInstance(), apiKey)
        remoteConfigManager = config
        remoteConfig.manager = config
        // Experiments are keyed by the user id, or the anon id when there is none, read at each
        // use.
        experiments.manager = ExperimentManager(config) { identity.userId ?: identity.anonId }
        // Fetched only after both modules hold the manager, so a change callback set earlier is
        // already attached.
        config.fetchConfigs()
    }

    /** Billing, and the paywalls from remote config that sell through it. */
    private fun startPaywalls(app: Context) {
        // The delegate is read at each use, so a billingDelegate set after the start still hears
        // of purchases.
        val billing = NativeBillingManager(app) { billingDelegate }
        billingManager = billing
        paywall.manager = PaywallManager(requireNotNull(remoteConfigManager) { "Remote config did not start" }, billing)
    }

    /** Shows the paywall [paywallId] on [activity]; false when remote config holds none of that id. */
    internal fun presentPaywall(activity: Activity, paywallId: String, context: PaywallContext?, listener: PeltaRiaPaywallDelegate?): Boolean =
        paywall.manager?.present(activity, paywallId, context, listener) ?: false

    /** Shows a paywall on the activity in front, with the paywall module's delegate. */
    internal fun showPaywall(paywallId: String) {
        // Does nothing when no activity is resumed.
        currentActivity?.let { presentPaywall(it, paywallId, null, paywall.listener) }
    }

    /** Stops sending events; events tracked from now on wait for the next start. */
    internal fun stop() {
        // The paywall manager is cleared before billing closes, so no presentation reaches a
        // closed client.
        paywall.manager = null
        billingManager?.close()
        billingManager = null
        // Under the lock, so the next record call buffers instead of using the old tracker.
        synchronized(lock) { eventTracker = null }
        eventQueue?.shutdown()
        eventQueue = null
        lifecycleObserver?.let { observer ->
            onMainThread { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
        }
        lifecycleObserver = null
    }

    /** The anonymous id is made once per install; a user id set before the start is kept. */
    private fun loadIdentity(app: Context) {
        val prefs = app.getSharedPreferences(IDENTITY_PREFS, Context.MODE_PRIVATE)
        // A new UUID is made only when none is stored, and it is saved right after.
        val anonId = prefs.getString("anon_id", null) ?: UUID.randomUUID().toString()
        // A user id from an identify before the start wins over the stored one.
        identity = identity.copy(anonId = anonId, userId = identity.userId ?: prefs.getString("user_id", null))
        saveIdentity()
    }

    private fun saveIdentity() {
        // Before the first start nothing is saved; loadIdentity saves the identity then.
        val app = applicationContext ?: return
        app.getSharedPreferences(IDENTITY_PREFS, Context.MODE_PRIVATE).edit()
            .putString("anon_id", identity.anonId)
            .putString("user_id", identity.userId)
            .apply()
    }

    private object ActivityTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Weak so the tracker never keeps a destroyed activity; only the current activity's
         * destroy clears it.
         */
        var current: WeakReference<Activity>? = null

        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (current?.get() === activity) current = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    private fun onMainThread(block: () -> Unit) {
        // On the main thread the block runs at once; elsewhere it runs later, after this call
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
