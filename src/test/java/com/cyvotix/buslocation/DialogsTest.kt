/*
 * Each test drives the dialogs through the shared launch helpers and checks them through the
 * latest dialog Robolectric recorded and the stored DataSave flags. The questionnaire tests step
 * the main looper by exact durations to pin the moment the dialog appears. A second launch checks
 * that a dialog already answered stays away.
 */
package com.cyvotix.buslocation

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.TimeZone

/** The terms of service, the questionnaire and the time-zone warning. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppTestSupport() {
    /**
     * The cast fails if the most recent dialog is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * A flag never written reads as false.
     */
    private fun preference(key: String) = context.getSharedPreferences("DataSave", Context.MODE_PRIVATE).getBoolean(key, false)

    @Test
    fun termsOfServiceAreShownUntilAcceptedAndReopenFromTheDrawer() {
        val activity = launch()
        val dialog = latestDialog()
        val webView = find(dialog.window!!.decorView, WebView::class.java)!!
        assertEquals(activity.getString(R.string.url_terms_of_service), shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getString(R.string.accept), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)

        // Cancelling without accepting shows the request_agreement toast and then a new dialog
        // instance, not the old one again.
        dialog.cancel()
        idle()
        assertEquals(activity.getString(R.string.request_agreement), ShadowToast.getTextOfLatestToast())
        val reopened = latestDialog()
        assertNotSame(dialog, reopened)
        assertTrue(reopened.isShowing)

        reopened.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(reopened.isShowing)
        assertTrue(preference("isAcceptedTermsOfService"))

        // After acceptance a new launch opens no dialog, so the latest one is still the accepted
        // one.
        launch()
        assertSame(reopened, latestDialog())

        // Reopened from the drawer, the button reads close, and cancelling the dialog keeps the
        // stored acceptance.
        selectDrawerItem(activity, R.id.nav_terms_of_service)
        assertEquals(activity.getString(R.string.close), latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        latestDialog().cancel()
        idle()
        assertTrue(preference("isAcceptedTermsOfService"))
    }

    private fun questionnaireAfterTenSeconds(): AlertDialog {
        // Terms are accepted first so that the terms dialog does not become the latest dialog.
        acceptTerms()
        val before = ShadowDialog.getLatestDialog()
        launch()
        // Nine seconds show nothing new and the tenth brings the dialog, so it appears ten seconds
        // after launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertSame(before, ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return latestDialog().also { assertTrue(it.isShowing) }
    }

    @Test
    fun questionnaireAnswerOpensTheLinkAndIsNotShownAgain() {
        val dialog = questionnaireAfterTenSeconds()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Started intents are drained until the first ACTION_VIEW one; first throws if there is
        // none.
        val opened = generateSequence { shadowOf(context).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse(context.getString(R.string.link_to_questionnair)), opened.data)
        assertTrue(preference("isNeverShowQuestionnaire"))

        launch()
        // Eleven seconds, past the ten-second mark, still bring no new dialog once the answer is
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertSame(dialog, latestDialog())
    }

    @Test
    fun questionnaireNeverIsStoredAndNotNowOnlyDismisses() {
        val dialog = questionnaireAfterTenSeconds()
        // Neutral only closes, so the helper can show the questionnaire again; negative then
        // stores the flag.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(preference("isNeverShowQuestionnaire"))

        val again = questionnaireAfterTenSeconds()
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(again.isShowing)
        assertTrue(preference("isNeverShowQuestionnaire"))
    }

    @Test
    fun theQuestionnaireIsNotShownOnceTheScreenIsClosed() {
        acceptTerms()
        val before = ShadowDialog.getLatestDialog()
        // The activity is destroyed before ten seconds pass, so no questionnaire may appear
        // afterwards.
        launchController().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertSame(before, ShadowDialog.getLatestDialog())
    }

    @Test
    fun timeZoneWarningShowsOnlyOutsideGuam() {
        acceptTerms()
        // stopServer puts the saved default zone back after this test.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Guam"))
        launch()
        assertNull(ShadowToast.getTextOfLatestToast())

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        launch()
        // The toast names the expected zone through the timezone_alert format.
        assertEquals(context.getString(R.string.timezone_alert, "Pacific/Guam"), ShadowToast.getTextOfLatestToast())
    }
}
