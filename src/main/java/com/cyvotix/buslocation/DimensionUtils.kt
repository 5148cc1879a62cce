package com.cyvotix.buslocation

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts dp and sp to pixels with the display metrics of the device.
 */
object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Number): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)

    @JvmStatic
    fun spToPx(sp: Number): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics)
}
