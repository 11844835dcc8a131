package ai.peltaria.sdk.paywalls

/** No-op callback for the legal section. */
internal val noOpLinkClick = {}
