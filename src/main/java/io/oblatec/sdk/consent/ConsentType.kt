/*
 * Names the privacy regulations, each with the string sent as its regulation type.
 */
package io.oblatec.sdk.consent

enum class ConsentType(val value: String) {
    Ccpa("ccpa"),
    Gdpr("gdpr"),
    Undefined("undefined"),
}
