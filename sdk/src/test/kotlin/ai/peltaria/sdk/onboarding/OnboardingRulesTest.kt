/*
 * Tests the onboarding rules without any screen. RequiredFieldGate reports the first missing field
 * in a fixed order of checks. StepConfigOverride decodes field options and map routes and drops
 * unusable entries. OnboardingConfigParser reads steps and next-step rules, and nextStepIndex
 * picks the first rule whose conditions hold. validateForm checks only the fields that are shown.
 */
package ai.peltaria.sdk.onboarding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingRulesTest {
    @Test
    fun requiredFieldGateChecksSummaryStatsThenMinimumSelectionsThenRequiredFields() {
        // Age is marked required with the string "true" rather than a boolean. Height has a
        // default, and weight's input is "none".
        val summary = ContentBlock(
            "s", "summary_screen", field_required = true,
            field_config = mapOf(
                "summary_stats" to listOf(
                    mapOf("input" to "number", "required" to "true", "field_id" to "age"),
                    mapOf("input" to "number", "required" to true, "field_id" to "height", "default" to ""),
                    mapOf("input" to "none", "required" to true, "field_id" to "weight"),
                ),
            ),
        )
        val topics = ContentBlock("p", "select", label = "Topics", field_id = "topics", field_config = mapOf("min_selections" to 2))
        val terms = ContentBlock("t", "agreement", field_label = "Terms", field_required = true)
        val goal = ContentBlock("g", "select", label = "Goal", field_config = mapOf("min_selections" to 1))
        val blocks = listOf(terms, topics, goal, summary)
        // Age 0 counts as answered. Height and weight are absent, yet the stats pass with this
        // map, so among the stats only age is asked for here.
        val answered = mapOf("age" to 0, "topics" to listOf("a", "b"), "g" to "fit")

        // With no answers, age is reported even though the terms block comes first in the list:
        // summary stats are checked before the other blocks.
        assertEquals(false to "age", RequiredFieldGate.evaluate(blocks, emptyMap()))
        // One plain answer is one selection: enough for the goal, short of two topics.
        assertEquals(false to "Topics", RequiredFieldGate.evaluate(blocks, answered + ("topics" to "a")))
        // An agreement left false is missing; a block without field id is keyed by its id.
        assertEquals(false to "Terms", RequiredFieldGate.evaluate(blocks, answered + ("t" to false)))
        assertEquals(true to null, RequiredFieldGate.evaluate(blocks, answered + ("t" to true)))
    }

    @Test
    fun stepOverridesDecodeOptionsAndRoutesLeavingOutOddEntries() {
        // Entries are kept only under string keys with list values. Inside a list, a map gives an
        // option from "value" or "id", and the label falls back to that id, so "g" gives "g" to
        // "g". "odd", the key 3 and the value 1 are dropped, while an empty list is kept.
        val options = StepConfigOverride.decodeFieldOptions(
            mapOf("c" to listOf(mapOf("value" to "r", "label" to "Red"), mapOf("id" to "g"), "odd"), "none" to emptyList<Any>(), 3 to listOf<Any>(), "bad" to 1),
        )!!
        assertEquals(mapOf("c" to listOf("r" to "Red", "g" to "g"), "none" to emptyList()), options.mapValues { (_, o) -> o.map { it.value to it.label } })
        // When no entry is usable, the result is null rather than an empty map.
        assertNull(StepConfigOverride.decodeFieldOptions(mapOf("bad" to 1)))

        // A stop is kept only when lat and lng are finite numbers of any numeric type, so the Long
        // 2 becomes 2.0. The NaN stop and the string lat are dropped. Route b is kept for its
        // polyline. Route c keeps no stop, its only one being infinite, and is left out.
        val routes = StepConfigOverride.decodeMapRoutes(
            mapOf(
                "a" to mapOf("stops" to listOf(mapOf("lat" to 1.0, "lng" to 2L, "title" to "A"), mapOf("lat" to Double.NaN, "lng" to 0.0), mapOf("lat" to "1", "lng" to 1))),
                "b" to mapOf("polyline" to "xyz"),
                "c" to mapOf("polyline" to "", "stops" to listOf(mapOf("lat" to Double.POSITIVE_INFINITY, "lng" to 0.0))),
            ),
        )!!
        assertEquals(listOf(MapRouteStop(1.0, 2.0, "A")), routes.getValue("a").stops)
        assertEquals(MapRouteOverride("xyz"), routes["b"])
        assertFalse("c" in routes)
    }

    @Test
    fun theParserLeavesOutWhatItCannotReadAndRulesPickTheFirstTargetWhoseConditionsHold() {
        // When "steps" is not a list, the whole flow is null.
        assertNull(OnboardingConfigParser.parseFlow("f", mapOf("steps" to "odd")))
        val cond = { field: String, op: String, value: Any -> mapOf("field_id" to field, "operator" to op, "value" to value) }
        // The first rule has no logic key. The second joins its conditions with "or". The third
        // has no conditions and names a step that does not exist.
        val rules = listOf(
            mapOf("conditions" to listOf(cond("age", "greater_than", 60), cond("tags", "equals", "kids")), "target_step_id" to "d"),
            mapOf("conditions" to listOf(cond("age", "less_than", 18), cond("tags", "equals", "kids")), "logic" to "or", "target_step_id" to "c"),
            mapOf("target_step_id" to "gone"),
        )
        // The first step has no id and is dropped, so "a" becomes index 0. Its unknown type "quiz"
        // is read as CONTENT, and the version "x" is read as 1.
        val steps = listOf(mapOf("type" to "question"), mapOf("id" to "a", "type" to "quiz", "config" to mapOf("next_step_rules" to rules))) +
            listOf("b", "c", "d").map { mapOf("id" to it) }
        val flow = OnboardingConfigParser.parseFlow("f", mapOf("version" to "x", "settings" to 5, "steps" to steps))!!
        assertEquals(listOf("a", "b", "c", "d"), flow.steps.map { it.id })
        assertEquals(OnboardingStepType.CONTENT to 1, flow.steps[0].type to flow.version)

        // No rule holds (the last one names no step): the next in order.
        assertEquals(1, flow.nextStepIndex(0, mapOf("age" to "30")))
        // 12 is less than 18, so the "or" rule holds and the flow goes to c at index 2.
        assertEquals(2, flow.nextStepIndex(0, mapOf("age" to 12L)))
        // A multi-choice answer equals each value it holds.
        assertEquals(2, flow.nextStepIndex(0, mapOf("tags" to listOf("x", "kids"))))
        // Both rules hold: the first wins.
        assertEquals(3, flow.nextStepIndex(0, mapOf("age" to 70.5, "tags" to listOf("kids"))))
        // After the last step there is nowhere to go.
        assertNull(flow.nextStepIndex(3, emptyMap()))
    }

    @Test
    fun formValidationChecksShownFieldsForPresenceAndTheirRules() {
        // The "why" field is shown only when the field "other" is set.
        val fields = listOf(
            FormField("email", FormFieldType.EMAIL, "Email", required = true),
            FormField("code", FormFieldType.TEXT, "Code", validation = FormFieldValidation("[0-9]{4}", message = "Four digits")),
            FormField("why", FormFieldType.TEXT, "Why", required = true, depends_on = FormFieldDependency("other")),
        )
        // With "other" false, "why" is hidden and not checked. "code" is empty but not required,
        // so only the missing email is reported, as "<label> is required".
        assertEquals(mapOf("email" to "Email is required"), validateForm(fields, mapOf("other" to false)))
        // An invalid email reads "Enter a valid <label>". A pattern failure uses the validation's
        // own message. With "other" true, "why" is shown and required.
        assertEquals(
            mapOf("email" to "Enter a valid Email", "code" to "Four digits", "why" to "Why is required"),
            validateForm(fields, mapOf("email" to "a@", "code" to "12", "other" to true)),
        )
        // With "other" absent, "why" stays hidden, so a valid email and a four-digit code leave no
        // errors.
        assertEquals(emptyMap<String, String>(), validateForm(fields, mapOf("email" to "a@b.co", "code" to "1234")))
    }
}
