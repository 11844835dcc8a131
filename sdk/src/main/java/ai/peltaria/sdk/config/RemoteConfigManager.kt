package ai.peltaria.sdk.config

import ai.peltaria.sdk.Log
import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.SurveyConfigUpdater
import ai.peltaria.sdk.messages.MessageConfig
import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Remote config from Firestore, under `apps/<apiKey>/`. Each kind (the flags and [ITEM_KINDS]) is read
 * through its index document `config/<kind>_index` (item ids under the key `<kind>`, each item at
 * `<kind>/<id>`), else through its mega-doc `config/<kind>`. Values are cached, so a start without the
 * network serves the last ones; listeners hear each change of the flags.
 */
@Suppress("UNCHECKED_CAST")
internal class RemoteConfigManager(context: Context, private val db: FirebaseFirestore, apiKey: String) {
    /**
     * The map is replaced whole, never changed in place, so a reader on another thread always sees
     * a complete map.
     */
    @Volatile
    var flags: Map<String, Any> = emptyMap()
    /**
     * Raw items by kind, then by id.
     */
    private val items = ConcurrentHashMap<String, Map<String, Map<String, Any?>>>()
    /**
     * Copy-on-write lets a listener be added while a notification iterates.
     */
    private val listeners = CopyOnWriteArrayList<(Map<String, Any>) -> Unit>()
    /**
     * Compared by content, so an unchanged fetch notifies no one.
     */
    private var notified: Map<String, Any>? = null
    private val prefs = context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE)
    private val basePath = "apps/$apiKey"

    init {
        // JSON nulls are dropped because flag values are non-null.
        flags = cached(FLAGS).filterValues { it != null } as Map<String, Any>
        // The cache is loaded so that items() serves the last values before any fetch.
        ITEM_KINDS.forEach { items[it] = itemMaps(cached(it)) }
        SurveyConfigUpdater(items("surveys"))
        // No listener exists yet. This sets the brand accent and records the cached flags as
        // already heard.
        notifyChangeListeners()
    }

    fun getConfig(key: String): Any? = flags[key]

    fun getAllConfig(): Map<String, Any> = flags

    /** A listener hears the flags at once (at the start, the cached ones), then each change. */
    fun addChangeListener(listener: (Map<String, Any>) -> Unit) {
        listeners += listener
        // Called at once on the caller's thread, even when the flags are empty.
        listener(flags)
    }

    /** The raw item documents of [kind] (one of [ITEM_KINDS]) by id, for the managers that parse them. */
    fun items(kind: String): Map<String, Map<String, Any?>> = items[kind].orEmpty()

    /** The messages by id; one that doesn't parse is left out. */
    fun getActiveMessages(): Map<String, MessageConfig> =
        items("messages").mapNotNull { (id, data) -> MessageConfig.fromMap(data)?.let { id to it } }.toMap()

    /** A flag is stored as its bare value or as `{"value": ...}`. */
    fun flagRawValue(value: Any?): Any? = if (value is Map<*, *>) value["value"] else value

    fun cacheData(key: String, json: String) {
        // apply() writes to disk asynchronously.
        prefs.edit().putString(key, json).apply()
    }

    /** Listeners hear the flags when they differ from what was last told; the brand accent follows them. */
    fun notifyChangeListeners() {
        val current = flags
        // The accent is set on every call, even when the flags are unchanged.
        PeltaRia.brandAccentHex = current[BRAND_ACCENT_KEY] as? String
        if (current == notified) return
        notified = current
        listeners.forEach { it(current) }
    }

    fun fetchConfigs() {
        // One count for the flags plus one for each item kind.
        val pending = AtomicInteger(ITEM_KINDS.size + 1)
        var failed = false
        // config_fetched is tracked only when all kinds finished and none failed.
        val done = { ok: Boolean ->
            if (!ok) failed = true
            if (pending.decrementAndGet() == 0 && !failed) markFetchComplete()
        }
        // A flag item whose raw value is null removes that flag.
        fetchKind(FLAGS, FlagsIndexPruner(this), { id, data ->
            flags = flagRawValue(data)?.let { flags + (id to it) } ?: (flags - id)
        }, FlagsMegaDocParser(this)) { ok ->
            if (ok) {
                // Per-item flag updates are cached and announced only once every item was read.
                cacheData(FLAGS, JSONObject(flags as Map<*, *>).toString())
                notifyChangeListeners()
            }
            done(ok)
        }
        // For each item kind: prune to the index, add each item, or replace the kind from the
        // mega-doc. Mega-doc items are read from under the kind's key, or from the bare document.
        ITEM_KINDS.forEach { kind ->
            fetchKind(kind, { keys -> items[kind] = items(kind).filterKeys { it in keys } }, { id, data ->
                items[kind] = items(kind) + (id to data)
            }, { data -> items[kind] = itemMaps(data[kind] as? Map<String, Any?> ?: data) }) { ok ->
                if (ok) cacheData(kind, JSONObject(items(kind) as Map<*, *>).toString())
                // Surveys are handed over after every successful fetch, as at start.
                if (ok && kind == "surveys") SurveyConfigUpdater(items(kind))
                done(ok)
            }
        }
    }

    /** An unreadable index falls back to the mega-doc too. */
    private fun fetchKind(
        kind: String,
        pruneToKeys: (Set<String>) -> Unit,
        parseItem: (String, Map<String, Any>) -> Unit,
        parseMegaDoc: (Map<String, Any>) -> Unit,
        onComplete: (Boolean) -> Unit,
    ) {
        // For example, "paywalls" reads apps/<apiKey>/config/paywalls_index, with items at
        // apps/<apiKey>/paywalls/<id>.
        val indexPath = "config/${kind}_index"
        val megaDocPath = "config/$kind"
        val viaIndex = IndexSnapshotHandler(
            kind, pruneToKeys, indexPath, null, megaDocPath, db, basePath, kind, parseItem, onComplete, parseMegaDoc,
        )
        db.document("$basePath/$indexPath").get()
            .addOnSuccessListener { viaIndex(it) }
            .addOnFailureListener { e ->
                Log.warning("[$indexPath] Failed to fetch the index: ${e.message}")
                // A failed index read falls back to the mega-doc.
                db.document("$basePath/$megaDocPath").get()
                    .addOnSuccessListener { MegaDocSnapshotHandler(onComplete, parseMegaDoc)(it) }
                    .addOnFailureListener { onComplete(false) }
            }
    }

    private fun markFetchComplete() {
        try {
            // A tracking failure is logged, never thrown to the fetch callbacks.
            PeltaRia.trackInternal(CONFIG_FETCHED_EVENT)
        } catch (e: Exception) {
            // The message is built only if the log needs it.
            Log.warning(ConfigFetchedEmitFailedMessage(e))
        }
    }

    /**
     * A missing or unparseable cache gives an empty map.
     */
    private fun cached(key: String): Map<String, Any?> = try {
        prefs.getString(key, null)?.let { fromJson(JSONObject(it)) as Map<String, Any?> }.orEmpty()
    } catch (e: Exception) {
        emptyMap()
    }

    /**
     * An entry that is not a map is dropped.
     */
    private fun itemMaps(data: Map<String, Any?>): Map<String, Map<String, Any?>> =
        data.mapNotNull { (id, item) -> (item as? Map<String, Any?>)?.let { id to it } }.toMap()

    /**
     * Int values are widened to Long so cached numbers have the same type as numbers read from
     * Firestore.
     */
    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        is Int -> value.toLong()
        // JSON null becomes Kotlin null.
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        private const val CACHE_PREFS = "peltaria_config"
        private const val FLAGS = "flags"
        private const val BRAND_ACCENT_KEY = "brand_accent_color"
        private const val CONFIG_FETCHED_EVENT = "config_fetched"
        const val EXPERIMENTS = "experiments"

        /** Kinds kept as raw item documents; messages and surveys are parsed by their managers. */
        val ITEM_KINDS = listOf(EXPERIMENTS, "messages", "surveys", "screens", "flows", "onboarding_flows", "paywalls")
    }
}
