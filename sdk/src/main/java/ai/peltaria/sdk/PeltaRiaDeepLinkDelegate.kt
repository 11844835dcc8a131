package ai.peltaria.sdk

/** Told of each deep link that [DeepLinksModule.handleURL] handles, with its query parameters. */
fun interface PeltaRiaDeepLinkDelegate {
    /**
     * params hold the first value of each query key; url is passed as it came to handleURL.
     */
    fun onDeepLinkReceived(url: String, params: Map<String, String>)
}
