package com.cyvotix.buslocation.response

import com.google.gson.annotations.SerializedName

/**
 * Holds one stop name per language; the Chinese JSON keys are hyphenated.
 */
data class BusStopName(val ja: String, val en: String, @SerializedName("zh-CN") val zh_CN: String, @SerializedName("zh-TW") val zh_TW: String, val ko: String)
