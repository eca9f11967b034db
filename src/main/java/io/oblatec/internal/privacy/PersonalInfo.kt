/*
 * Holds the mutable identity and privacy values the SDK reports. OblatecSDK.initialize fills the
 * app key, package name and stored identifier, and the rest start unset or at defaults until they
 * are assigned.
 */
package io.oblatec.internal.privacy

import io.oblatec.sdk.consent.ConsentType

class PersonalInfo {
    var appKey: String = ""
    var applicationID: String = ""
    var oblatecSDKIdentifier: String? = null
    var advertiserIdentifier: String? = null
    /**
     * Null means "not given", which the nullable Booleans keep apart from false.
     */
    var isLimitAdTrackingEnabled: Boolean? = null
    var isChildDirected: Boolean? = null
    var publisherUserID: String? = null
    var regulationType: ConsentType = ConsentType.Undefined
    var privacyStr: String? = null
    var privacyStringSource: PrivacyStringSource = PrivacyStringSource.Publisher
    var ccpaConsent: Boolean? = null
    var gdprConsentString: String? = null
    var gdprConsentStringSource: PrivacyStringSource = PrivacyStringSource.Publisher
    var gdprConsent: Boolean? = null

    /**
     * Each constant carries the lowercase string that is sent as a consent string source.
     */
    enum class PrivacyStringSource(val value: String) {
        Publisher("publisher"),
        Cmp("cmp"),
    }
}
