/*
 * Keys a section as type_id; with no id, hero at index 2 gives hero_2.
 */
package ai.peltaria.sdk.paywalls

internal val paywallSectionKey = { idx: Int, section: PaywallSection -> "${section.type}_${section.id ?: idx}" }
