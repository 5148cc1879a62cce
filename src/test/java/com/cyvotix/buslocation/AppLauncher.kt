/*
 * Printing and drawing both use the activity window plus the dialogs that were showing when the
 * list was taken, so a dialog opened later appears in neither. The main looper is idled before
 * results are read, so queued callbacks have run by then.
 */
package com.cyvotix.buslocation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's host for stubs/start, not a test (its name keeps it out of the normal test run): starts
 * MainActivity in Robolectric against the API that the buslocation.api setting names, runs it for
 * some seconds, prints the texts on the screen and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 80 rounds of 100 ms give about eight seconds. The sleep lets background threads work,
        // and the idle runs what they posted to the main thread.
        repeat(80) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        (listOf(activity.window.decorView) + dialogs).forEach { window ->
            println("--- window")
            printTexts(window)
        }
        ShadowToast.getTextOfLatestToast()?.let { println("--- toast: $it") }
        (activity.supportFragmentManager.findFragmentById(R.id.map) as BusLocationMapFragment).getMapAsync { map: GoogleMap ->
            println("--- map: ${map.polylines.size} routes, markers:")
            map.markers.forEach { println("${it.title} at ${it.position}") }
        }
        // Runs the queued map callback so its lines print before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialogs.forEach { dialog ->
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            // Centres the dialog: a 400-pixel dialog on a 480-pixel screen shifts 40 pixels right.
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--- saved target/screen.png")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are
        // skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
