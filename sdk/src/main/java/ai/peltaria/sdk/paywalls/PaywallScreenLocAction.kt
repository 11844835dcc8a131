/*
 * Binds config and template context into a key-and-fallback lookup through loc.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.core.TemplateContext

internal fun PaywallScreenLocAction(config: PaywallConfig, templateContext: TemplateContext) = { key: String, fallback: String ->
                    loc(config, templateContext, key, fallback)
                }
