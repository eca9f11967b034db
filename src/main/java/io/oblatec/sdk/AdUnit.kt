/*
 * Lists the placement kinds, each with the string sent as its placement-type header.
 */
package io.oblatec.sdk

class AdUnit {

    enum class PlacementType(val headerValue: String) {
        AudioBannerAd("audio_banner_ad"),
        AudioIconAd("audio_logo_ad"),
        RewardedAudioBannerAd("audio_rewarded_banner_ad"),
        RewardedAudioIconAd("audio_rewarded_logo_ad"),
    }
}
