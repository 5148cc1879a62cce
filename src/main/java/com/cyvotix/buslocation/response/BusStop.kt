/*
 * Holds one bus stop parsed with Gson. Coordinates arrive as integers scaled by 10^7, and the name
 * is picked by the default locale.
 */
package com.cyvotix.buslocation.response

import com.google.gson.annotations.SerializedName

import java.util.Locale

data class BusStop(
        val id: String,
        @SerializedName("latitude") val latitudeE7: Int,
        @SerializedName("longitude") val longitudeE7: Int,
        @SerializedName("name") val names: BusStopName,
        val stop: Boolean,
        val optional_text: String)
{
    /**
     * For example, 356812345 × 1e-7 gives 35.6812345.
     */
    inline val latitude: Double
        get() = latitudeE7 * 1e-7

    inline val longitude: Double
        get() = longitudeE7 * 1e-7

    val nameInLocale: String
        get() = when(Locale.getDefault().language)
        {
            "ja" -> names.ja
            // Traditional script, or a region that writes it, gets the zh-TW name.
            "zh" -> if (Locale.getDefault().script == "Hant" || Locale.getDefault().country in listOf("TW", "HK", "MO")) names.zh_TW else names.zh_CN
            "ko" -> names.ko
            else -> names.en
        }
}
