package com.cyvotix.buslocation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import com.cyvotix.buslocation.response.BusStop

/**
 * The stop's map marker: a filled circle with the stop's id in white at its centre, sized and
 * lettered as RouteView draws the stops of a route.
 */
fun BusStop.toBMP(context: Context): Bitmap {
    val radius = DimensionUtils.dpToPx(10)
    val size = Math.ceil(2.0 * radius).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint().apply { isAntiAlias = true }
    paint.color = ContextCompat.getColor(context, R.color.colorMainText)
    canvas.drawCircle(size / 2f, size / 2f, radius, paint)
    paint.color = Color.WHITE
    paint.textAlign = Paint.Align.CENTER
    paint.textSize = radius * 1.35f
    canvas.drawText(id, size / 2f, size / 2f + paint.textSize * 0.37f, paint)
    return bitmap
}

fun BusStop.toStopIcon(context: Context): BitmapDrawable = BitmapDrawable(context.resources, toBMP(context))
