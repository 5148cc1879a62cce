/*
 * Moves the bottom sheet by setting its behaviour state, lets the animation run by idling the main
 * looper for two seconds, and then reads alpha and translation values. The drawer test drains
 * started intents.
 */
package com.cyvotix.buslocation

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.FloatingActionButton
import android.view.View
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SheetAndDrawerTest : AppTestSupport() {
    @Test
    fun slidingTheSheetCrossFadesTheHeadersAndMovesTheButton() {
        val activity = launch()
        val header = activity.findViewById<View>(R.id.shortend_schedule_header)
        val table = activity.findViewById<View>(R.id.schedule_table_header)
        // Fully expanded, the small header is expected fully faded out and the table header fully
        // shown.
        BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet)).state = BottomSheetBehavior.STATE_EXPANDED
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals(0f, header.alpha, 0.01f)
        assertEquals(1f, table.alpha, 0.01f)
        // Within half a pixel of 64 dp, converted with the device metrics.
        assertEquals(DimensionUtils.dpToPx(64), activity.findViewById<FloatingActionButton>(R.id.fab).translationY, 0.5f)
    }

    @Test
    fun aRemovedSheetNoLongerAnswersFocusOrSlides() {
        val controller = launchController()
        val activity = controller.get()
        // The sheet fragment is held by the framework fragment manager, and commitNow removes it
        // before the focus change.
        activity.fragmentManager.run { beginTransaction().remove(findFragmentById(R.id.slide_sheet_fragment)).commitNow() }
        controller.windowFocusChanged(false)
        BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet)).state = BottomSheetBehavior.STATE_EXPANDED
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        // Without the fragment, the button stays at translation 0 despite the expanded sheet.
        assertEquals(0f, activity.findViewById<FloatingActionButton>(R.id.fab).translationY)
    }

    @Test
    fun theDrawersLicencesItemOpensTheLicences() {
        val activity = launch()
        selectDrawerItem(activity, R.id.nav_license)
        // Intents without a component are skipped; first throws if none has one.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component != null }
        assertEquals(OssLicensesMenuActivity::class.java.name, started.component!!.className)
    }
}
