/*
 * Robolectric tests of the home screen, built on Host's helpers. Each launches HomeActivity with a
 * seeded name preference and a bound DeckedService, then acts on views, menu items and dialogs. It
 * then checks what was started, stored or shown. Dialogs are found by fragment tag and their
 * buttons are clicked directly, with idle letting queued work finish between steps.
 */
package games.f2f.decked

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import games.f2f.decked.activity.AnnounceTableActivity
import games.f2f.decked.activity.HomeActivity
import games.f2f.decked.activity.InstructionActivity
import games.f2f.decked.activity.JoinTableActivity
import games.f2f.decked.activity.UpgradeActivity
import games.f2f.decked.standard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * Finds the welcome dialog by its fragment tag; null means it was never shown or was
     * dismissed.
     */
    private fun welcome(home: HomeActivity) =
        home.supportFragmentManager.findFragmentByTag("WelcomeDialogFragment") as DialogFragment?

    private fun started(home: Activity) = shadowOf(home).nextStartedActivity?.component?.className

    /**
     * RoboMenu stands in for the options menu and is filled by the activity's own
     * onCreateOptionsMenu, so item lookups match the real menu.
     */
    private fun menu(home: HomeActivity) = RoboMenu(home).also { home.onCreateOptionsMenu(it) }

    /**
     * With the default seeded name the field is restored and no welcome appears; a second launch
     * with an empty name must bring the welcome.
     */
    @Test
    fun startsWithServiceBoundAndSavedNameOrWelcomes() {
        val home = launchHome().get()
        assertNotNull(home.service)
        assertEquals(LinearLayout.VERTICAL, (home.findViewById<View>(R.id.editName).parent as LinearLayout).orientation)
        assertEquals(View.VISIBLE, home.findViewById<Button>(R.id.solitaireButton).visibility)
        assertEquals("Ann", home.findViewById<EditText>(R.id.editName).text.toString())
        assertNull(welcome(home))
        assertNotNull(welcome(launchHome("").get()))
    }

    /**
     * The toast is checked right after setText, with no click or idle, so the name must be
     * examined as the text changes.
     */
    @Test
    fun boatyNameShowsToast() {
        val home = launchHome().get()
        home.findViewById<EditText>(R.id.editName).setText("Boaty McBoatface")
        assertEquals(home.getString(R.string.ArrBoaty), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Starts blank so the welcome is up first; each round dismisses it, tries to announce with a
     * whitespace-only name, and expects the welcome back.
     */
    @Test
    fun blankNameStopsAndMarksTheHintOnce() {
        val home = launchHome("").get()
        val editName = home.findViewById<EditText>(R.id.editName)
        editName.setText("   ")
        // Two rounds prove that the hint gains its marker once rather than once per refused
        // attempt.
        repeat(2) {
            // OK closes the dialog, so that it can show again.
            (welcome(home)!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            home.findViewById<Button>(R.id.announceTableButton).performClick()
            idle()
            assertNotNull(welcome(home))
        }
        assertEquals(home.getString(R.string.name_hint) + " " + home.getString(R.string.here), editName.hint.toString())
        assertEquals(home.getColor(android.R.color.holo_red_light), editName.currentHintTextColor)
        // started pops the next started intent, so null means neither round launched anything.
        assertNull(started(home))
    }

    /**
     * Without the key the welcome message is the welcome text followed directly by the upgrade
     * text, and its negative button opens the instructions.
     */
    @Test
    fun welcomeDialogAsksToUpgradeAndOpensInstructions() {
        val home = launchHome("").get()
        val dialog = welcome(home)!!.dialog as AlertDialog
        assertEquals("Welcome to Decked!", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertEquals(home.getString(R.string.welcome_message) + home.getString(R.string.upgrade_message),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(InstructionActivity::class.java.name, started(home))
    }

    @Test
    fun announceAndJoinOpenTheirScreens() {
        val home = launchHome().get()
        home.findViewById<Button>(R.id.announceTableButton).performClick()
        // Each started call takes one intent off the queue, so this check sees only the join
        // screen's intent.
        assertEquals(AnnounceTableActivity::class.java.name, started(home))
        home.findViewById<Button>(R.id.joinTableButton).performClick()
        assertEquals(JoinTableActivity::class.java.name, started(home))
    }

    @Test
    fun playerModeReadOnRestartOpensUpgrade() {
        val controller = launchHome()
        // commit writes synchronously, so the mode is stored before the restart reads it.
        preferences().edit().putString(app.getString(R.string.mode_key), "PLAYER").commit()
        // The mode is written after the first launch, so only the restart path can pick it up and
        // relabel the announce button.
        controller.pause().stop().restart()
        val button = controller.get().findViewById<Button>(R.id.announceTableButton)
        assertEquals(app.getString(R.string.Upgrade), button.text.toString())
        button.performClick()
        assertEquals(UpgradeActivity::class.java.name, started(controller.get()))
    }

    @Test
    fun screensShowTheirText() {
        // Returns the first view under the content frame of a fully set-up activity of the given
        // type.
        fun content(type: Class<out Activity>) =
            Robolectric.buildActivity(type).setup().get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals(app.getString(R.string.instructions), (content(InstructionActivity::class.java) as TextView).text)
        assertEquals(app.getString(R.string.announce_table), (content(AnnounceTableActivity::class.java) as TextView).text)
        assertEquals(app.getString(R.string.join_table), (content(JoinTableActivity::class.java) as TextView).text)
        val upgrade = content(UpgradeActivity::class.java) as ViewGroup
        assertEquals(app.getString(R.string.upgrade_message), (upgrade.getChildAt(0) as TextView).text)
        // The upgrade screen's second child is its store button.
        upgrade.getChildAt(1).performClick()
        val store = shadowOf(upgrade.context as Activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("games.f2f.decked.key", store.data!!.getQueryParameter("id"))
    }

    /**
     * Without the key every menu item is present: visit and upgrade start view intents, settings
     * is consumed, help opens the instructions and about shows a dialog.
     */
    @Test
    fun trialMenuOpensItsAddressesAndAbout() {
        val home = launchHome().get()
        val menu = menu(home)
        home.onOptionsItemSelected(menu.findItem(R.id.visit))
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
        home.onOptionsItemSelected(menu.findItem(R.id.upgrade))
        assertEquals("games.f2f.decked.key", shadowOf(home).nextStartedActivity.data!!.getQueryParameter("id"))
        // true means settings is handled here, and started being null shows that nothing was
        // launched for it.
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.settings)))
        assertNull(started(home))
        home.onOptionsItemSelected(menu.findItem(R.id.help))
        assertEquals(InstructionActivity::class.java.name, started(home))
        home.onOptionsItemSelected(menu.findItem(R.id.about))
        val about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // Passing about as the failure message prints the whole dialog text if the fragment is
        // missing.
        assertTrue(about, about.contains("Code: 9\nBasic"))
    }

    @Test
    fun premiumLeavesOutUpgrade() {
        // The key is installed before launch, so the menu and the welcome are both built in their
        // premium form.
        installKey()
        val home = launchHome("").get()
        assertNull(menu(home).findItem(R.id.upgrade))
        val dialog = welcome(home)!!.dialog as AlertDialog
        assertEquals(home.getString(R.string.welcome_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun pauseSavesPreferencesAndPushesThemToTheService() {
        // Launching with this service instance lets the test read what pause pushes into it.
        val service = bindDeckedService()
        val controller = launchHome(service)
        controller.get().findViewById<EditText>(R.id.editName).setText("Bea")
        controller.pause()
        assertEquals("Bea", preferences().getString(app.getString(R.string.name_key), null))
        // The avatar preference stays empty and no pack key is written for the standard pack, yet
        // the service's player still gets non-empty avatar bytes.
        assertEquals("", preferences().getString(app.getString(R.string.avatar_key), null))
        assertFalse(preferences().contains(app.getString(R.string.pack_key)))
        assertEquals("Bea", service.player.name)
        assertTrue(service.player.avatar.isNotEmpty())
        assertEquals("StandardPack", service.pack!!.name)
    }
}
