/*
 * Clicks through the main screen under Robolectric. It covers the website link's confirm dialog,
 * the newsletter dialog posting to a local SignUpServer, and leaving a pushed screen by close or
 * back. Each dialog is taken as the latest AlertDialog, and idle() runs the main looper's queued
 * work before anything is checked.
 */
package br.com.ixlalia.android.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import br.com.ixlalia.android.app.ui.MainFragment
import br.com.ixlalia.android.app.ui.simulation.SimulationMainFragment
import br.com.ixlalia.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.signup.SignUpServer

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private var server: SignUpServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun websiteLinkOpensTheOfficialSiteOnlyWhenConfirmed() {
        val activity = startMain()
        activity.findViewById<View>(R.id.website_link).performClick()
        assertEquals("Ir para o site", shadowOf(latestDialog()).title)
        // Cancel must start nothing. The second click below reopens the dialog to check that
        // confirm starts a view Intent for the site.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.website_link).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.official-site.example", intent.dataString)
    }

    private fun openSignUp(activity: MainActivity): AlertDialog {
        activity.findViewById<FrameLayout>(R.id.bottom_container_layout).withText("Assinar Newsletter")[0].performClick()
        idle()
        return latestDialog()
    }

    @Test
    fun newsletterPostsTheTypedEmailAndCancelPostsNothing() {
        server = SignUpServer.start(0)
        // The stub's address is handed over as this system property, set before the activity
        // starts.
        System.setProperty("newsletter.url", server!!.url())
        val activity = startMain()

        // The first dialog is cancelled. The final check for a single entry shows that this cancel
        // posted nothing.
        openSignUp(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val dialog = openSignUp(activity)
        dialog.findViewById<EditText>(R.id.sign_up_email_address_edit_text).setText("ana@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The post arrives off the main thread, so waitUntil polls. The extra sleep leaves room
        // for any second post before the list is compared.
        waitUntil("the sign-up") { server!!.signUps.isNotEmpty() }
        Thread.sleep(300)
        assertEquals(listOf(mapOf("type" to "app.android", "email" to "ana@example.com")), server!!.signUps)
    }

    @Test
    fun backAndCloseStopTheShownScreenAndPopOneScreen() {
        val activity = startMain()
        val close = activity.findViewById<View>(R.id.top_close_button)
        val bottom = activity.findViewById<FrameLayout>(R.id.bottom_container_layout)

        activity.findViewById<View>(R.id.main_simulation_layout).performClick()
        // idle(1000) lets the screen change and its delays pass before the fragment and bars are
        // read.
        idle(1000)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is SimulationMainFragment)
        assertEquals(View.VISIBLE, close.visibility)
        // On the pushed screen the bottom container holds one view, and it is not a Button.
        assertEquals(1, bottom.childCount)
        assertTrue(bottom.getChildAt(0) !is Button)

        close.performClick()
        idle(1000)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is MainFragment)
        assertEquals(View.INVISIBLE, close.visibility)
        assertEquals(listOf("Assinar Newsletter"), (0 until bottom.childCount).map { (bottom.getChildAt(it) as Button).text })

        activity.findViewById<View>(R.id.main_simulation_layout).performClick()
        idle(1000)
        // Back must end in the same state as the close button: main fragment, hidden close button
        // and one bottom child.
        activity.onBackPressed()
        idle(1000)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is MainFragment)
        assertEquals(View.INVISIBLE, close.visibility)
        assertEquals(1, bottom.childCount)
    }
}
