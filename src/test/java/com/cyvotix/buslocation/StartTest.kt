/*
 * Launches the app's activity through AppTestSupport.launch and checks that its layout is built:
 * the map and slide sheet fragments are in place, the bottom sheet, floating button, drawer and
 * navigation view are found, and a dialog is showing at start.
 */
package com.cyvotix.buslocation

import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.NestedScrollView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestSupport() {
    @Test
    fun launchesWithMapSheetButtonDrawerAndTermsDialog() {
        val activity = launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.map) is BusLocationMapFragment)
        assertNotNull(activity.findViewById<NestedScrollView>(R.id.bottom_sheet))
        // The slide sheet is looked up in the platform fragment manager, not the support one used
        // for the map.
        assertTrue(activity.fragmentManager.findFragmentById(R.id.slide_sheet_fragment) is SlideSheetFragment)
        assertNotNull(activity.findViewById<FloatingActionButton>(R.id.fab))
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawerLayout))
        assertNotNull(activity.findViewById<NavigationView>(R.id.navigationView))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
