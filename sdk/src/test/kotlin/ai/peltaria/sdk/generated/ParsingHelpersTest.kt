/*
 * Checks how the generated fromMap factories read loosely typed maps. Keys that are present are
 * read, and optional keys that are absent stay null. List entries of the wrong type are skipped. A
 * missing required key or an unmatched enum value ends in a NullPointerException. Each test builds
 * its input inline or from env, so the tests share no SDK state.
 */
package ai.peltaria.sdk.generated

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ParsingHelpersTest {

    @Test
    fun pushPayloadFromMapParsesActionsAndSkipsNonMapEntries() {
        val payload = PeltaRiaPushPayload.fromMap(
            mapOf(
                "push_id" to "p1",
                "title" to "Hello",
                "image_url" to "https://img.example/a.png",
                "actions" to listOf(
                    mapOf("id" to "a1", "label" to "Open", "action_type" to "deeplink", "action_value" to "app://x"),
                    "not a map",
                    mapOf("id" to "a2", "label" to "Later", "action_type" to "dismiss"),
                ),
            )
        )
        assertEquals("p1", payload.pushId)
        assertNull(payload.body)
        // The "not a map" entry between the two actions is dropped instead of failing the parse,
        // so both real actions remain in source order.
        assertEquals(listOf("a1", "a2"), payload.actions!!.map { it.id })
        assertEquals("app://x", payload.actions!![0].actionValue)
        assertNull(payload.actions!![1].actionValue)
    }

    @Test
    fun pushPayloadRequiresIdAndTitleAndWellFormedActions() {
        // The title alone is not enough without push_id. The next case fails on an action map
        // holding only id, so an action needs more keys than its id.
        assertThrows(NullPointerException::class.java) { PeltaRiaPushPayload.fromMap(mapOf("title" to "t")) }
        assertThrows(NullPointerException::class.java) {
            PeltaRiaPushPayload.fromMap(mapOf("push_id" to "p", "title" to "t", "actions" to listOf(mapOf("id" to "a"))))
        }
    }

    /**
     * Base map for the environment tests. Tests build new maps from it with plus and minus, so
     * this map stays unchanged between cases. The integer 3 among the flags checks that non-string
     * flags are filtered out.
     */
    private val env = mapOf(
        "api_base" to "https://api", "config_base" to "https://cfg", "events_base" to "https://ev",
        "sdk_version" to "1.2.0", "is_dev" to false, "region" to "eu",
        "feature_flags" to listOf("a", 3, "b"),
    )

    @Test
    fun environmentFromMapParsesRegionFlagsAndRollout() {
        val e = PeltaRiaEnvironment.fromMap(env + ("rollout_percentage" to 12.5))
        assertEquals(PeltaRiaEnvironmentRegion.EU, e.region)
        assertEquals(listOf("a", "b"), e.featureFlags)
        assertEquals(12.5, e.rolloutPercentage!!, 0.0)
        // An integer percentage is not a Double and is dropped.
        assertNull(PeltaRiaEnvironment.fromMap(env + ("rollout_percentage" to 50)).rolloutPercentage)
    }

    @Test
    fun environmentFromMapRejectsUnknownRegionAndMissingKeys() {
        // A region string with no matching enum entry fails just like a missing required key does.
        assertThrows(NullPointerException::class.java) { PeltaRiaEnvironment.fromMap(env + ("region" to "US")) }
        assertThrows(NullPointerException::class.java) { PeltaRiaEnvironment.fromMap(env - "api_base") }
    }
}
