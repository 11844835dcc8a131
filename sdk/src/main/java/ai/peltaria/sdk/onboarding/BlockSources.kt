package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.Log
import ai.peltaria.sdk.PeltaRia
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/** A place the backend suggests for a location field. */
data class LocationSuggestion(val description: String)

/**
 * The backend's place suggestions for [query]: `GET <baseUrl>/v1/locations?q=<query>`, answered
 * `{"suggestions": [{"description": ...}]}`. None when the backend can't be asked.
 */
internal suspend fun fetchLocationSuggestions(query: String): List<LocationSuggestion> {
    /**
     * A failed request, a non-2xx status or a body that isn't a JSON object all end in an empty
     * list. The query is URL-encoded, so spaces and & in it stay inside q.
     */
    val answer = backendGet("${PeltaRia.baseUrl}/v1/locations?q=${encode(query)}", PeltaRia.apiKey) ?: return emptyList()
    val list = answer.optJSONArray("suggestions") ?: return emptyList()
    /**
     * Entries that aren't objects, or whose description is missing or empty, are skipped. For
     * example, [{"description":"a"}, {}, 3] gives one suggestion.
     */
    return (0 until list.length()).mapNotNull { i -> list.optJSONObject(i)?.optString("description")?.takeIf { it.isNotEmpty() }?.let(::LocationSuggestion) }
}

/**
 * Asks the backend for option sets: `GET <baseUrl>/v1/option_sets/<id>` (with `?version=` when a
 * block pins one) and its search, the same path with `?q=`; each answers `{"items": [options]}`.
 */
internal class OptionSetClient(private val baseUrl: String, private val apiKey: String) {
    /**
     * With no version the URL has no query string. The id is encoded, so a slash in it stays one
     * path segment.
     */
    suspend fun fetch(id: String, version: Int?): JSONObject? =
        backendGet("$baseUrl/v1/option_sets/${encode(id)}${version?.let { "?version=$it" }.orEmpty()}", apiKey)

    suspend fun search(id: String, query: String): JSONObject? =
        backendGet("$baseUrl/v1/option_sets/${encode(id)}?q=${encode(query)}", apiKey)
}

/**
 * The option sets of select blocks: the last fetched options of each set, in memory and on disk
 * (preferences `peltaria_option_sets`), so a select shows them at once while it refreshes.
 */
internal object OptionSetStore {
    private const val PREFS = "peltaria_option_sets"
    private val items = ConcurrentHashMap<String, List<InputOption>>()

    /** Reads the set's options kept on disk into memory, unless memory has them. */
    suspend fun hydrate(id: String) {
        // Memory wins over disk, so a later hydrate never replaces options that a refresh has
        // already put in memory.
        if (items.containsKey(id)) return
        // Without an application context there are no preferences, and nothing is loaded.
        val saved = withContext(Dispatchers.IO) { prefs()?.getString(id, null) } ?: return
        items[id] = options(JSONObject(saved))
    }

    fun cachedItems(id: String): List<InputOption> = items[id].orEmpty()

    /** The set's options as the backend has them now, then kept; empty when it can't be asked. */
    suspend fun refresh(id: String, client: OptionSetClient, version: Int?): List<InputOption> {
        val answer = client.fetch(id, version) ?: return emptyList()
        val fresh = options(answer)
        // An answer with no options keeps the previous ones in memory and on disk, but the caller
        // still gets the empty list.
        if (fresh.isNotEmpty()) {
            items[id] = fresh
            // The whole answer is saved, not just its items, so hydrate parses it back through the
            // same options().
            withContext(Dispatchers.IO) { prefs()?.edit()?.putString(id, answer.toString())?.apply() }
        }
        return fresh
    }

    /** The options of the set that the backend finds for [query]; null when it can't be asked. */
    suspend fun search(id: String, query: String, client: OptionSetClient): List<InputOption>? =
        client.search(id, query)?.let(::options)

    private fun prefs() = PeltaRia.applicationContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing or non-array "items" gives no options.
     */
    private fun options(answer: JSONObject): List<InputOption> =
        OnboardingConfigParser.parseInputOptionList(answer.optJSONArray("items")?.let(::plain) as? List<*> ?: emptyList<Any>())

    /**
     * Turns JSON into plain maps and lists, nested all the way down, because the parser takes a
     * List<*>.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        // JSONObject.NULL becomes a real null here.
        JSONObject.NULL -> null
        else -> value
    }
}

private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

/** A GET to the backend answered with a JSON object; null (and a warning) when it isn't. */
private suspend fun backendGet(url: String, apiKey: String): JSONObject? = withContext(Dispatchers.IO) {
    // Every failure ends as one warning and null: connecting, a non-2xx status, reading the body,
    // or a body that isn't a JSON object.
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Ten seconds each, for connecting and for reading.
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
            JSONObject(connection.inputStream.use { it.readBytes().decodeToString() })
        } finally {
            // Runs whether or not the read succeeded.
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.warning("No answer from $url: ${e.message}")
        null
    }
}
