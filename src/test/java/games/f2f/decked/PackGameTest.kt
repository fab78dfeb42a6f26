/*
 * Robolectric tests of pack selection, pack examining and solitaire. Home's pack frame holds one
 * child view per loaded pack, with exactly one of them visible. Taps cycle premium packs read from
 * storage, long taps open the examine screen, and the solitaire button deals the service's deck,
 * which GamePlayActivity then turns. Storage is faked with a mounted state and copies of the
 * standard pack.
 */
package games.f2f.decked

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.PictureDrawable
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import app.model.Avatar
import app.model.Pack
import games.f2f.decked.activity.ExaminePackActivity
import games.f2f.decked.activity.GamePlayActivity
import games.f2f.decked.activity.HomeActivity
import games.f2f.decked.service.DeckedService
import games.f2f.decked.standard.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PackGameTest {

    private fun frame(home: HomeActivity) = home.findViewById<FrameLayout>(R.id.packFrame)

    /**
     * single throws unless exactly one child is visible, so every call also checks that only one
     * pack shows.
     */
    private fun shownPack(home: HomeActivity) =
        (0 until frame(home).childCount).single { frame(home).getChildAt(it).visibility == View.VISIBLE }

    /** A premium player with mounted storage holding the standard pack under the given names. */
    private fun storagePacks(vararg names: String) {
        installKey()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Every named file gets the bundled standard pack's bytes, so each one is a valid zip with
        // the same four cards.
        val pack = app.resources.openRawResource(R.raw.standardpack).readBytes()
        for (name in names) File(Environment.getExternalStorageDirectory(), name).writeBytes(pack)
    }

    @Test
    fun standardPackShowsAndATapWithoutTheKeyChangesNothing() {
        val home = launchHome().get()
        // The first standard card is an SVG, so its view ends on a PictureDrawable.
        assertTrue(shown(frame(home).getChildAt(0) as ImageView) is PictureDrawable)
        frame(home).performClick()
        // Without the key the tap adds no packs and keeps the selection.
        assertEquals(1, frame(home).childCount)
        assertEquals(0, shownPack(home))
    }

    @Test
    fun premiumTapAddsStoragePacksOnceAndWrapsRound() {
        val home = launchHome().get()
        // The key is installed only after launch, so the tap itself must run the purchase check;
        // c.txt is skipped, leaving the standard pack plus two.
        storagePacks("a.pck", "b.pck", "c.txt")
        // Three taps visit 1, then 2, then wrap to 0, and the count staying at 3 shows storage is
        // added only once.
        for (shown in listOf(1, 2, 0)) {
            frame(home).performClick()
            assertEquals(3, frame(home).childCount)
            assertEquals(shown, shownPack(home))
        }
    }

    @Test
    fun premiumSelectedPackIsSavedAndSelectedAgain() {
        storagePacks("mine.pck")
        val first = launchHome()
        frame(first.get()).performClick()
        first.pause()
        assertEquals("mine.pck", preferences().getString(app.getString(R.string.pack_key), null))
        // The fresh launch shows index 1 without a tap, so the saved name alone brings the storage
        // pack back.
        assertEquals(1, shownPack(launchHome().get()))
    }

    @Test
    fun unlistableStorageAsksForReadPermission() {
        installKey()
        val home = launchHome().get()
        // Replacing the storage directory with a plain file makes its listing fail, the case that
        // brings up the permission dialog.
        Environment.getExternalStorageDirectory().apply { deleteRecursively(); createNewFile() }
        frame(home).performClick()
        idle()
        val request = home.supportFragmentManager.findFragmentByTag("RequestFragment") as DialogFragment
        (request.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                shadowOf(home).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun packLongTapOpensTheExamineScreenWithEveryCard() {
        val service = bindDeckedService()
        val controller = launchHome(service)
        // The long tap starts the examine intent; pausing home hands the selection to the service,
        // as HomeActivityTest's pause test asserts, so the examine screen finds a pack.
        frame(controller.get()).performLongClick()
        val intent = shadowOf(controller.get()).nextStartedActivity
        controller.pause()
        val examine = Robolectric.buildActivity(ExaminePackActivity::class.java, intent).setup().get()
        idle()
        // The content frame's child is the ScrollView, whose child is the card column.
        val cards = (examine.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(service.pack!!.cards.size, cards.childCount)
        // The standard pack's cards: two SVG, two PNG.
        assertEquals(2, (0 until cards.childCount).count { shown(cards.getChildAt(it) as ImageView) is PictureDrawable })
    }

    @Test
    fun packLongTapWithoutTheServiceSaysSo() {
        val home = launchHome().get()
        // Calling the one recorded connection's onServiceDisconnected makes home act as if the
        // service were gone.
        shadowOf(app).boundServiceConnections.single().onServiceDisconnected(ComponentName(app, DeckedService::class.java))
        frame(home).performLongClick()
        assertEquals(app.getString(R.string.service_not_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun solitaireDealsEveryCardAndTheGameTurnsThem() {
        val service = bindDeckedService()
        val home = launchHome(service).get()
        home.findViewById<Button>(R.id.solitaireButton).performClick()
        // The deal is awaited by polling the deck up to 100 times at 10 ms, about one second.
        for (i in 0 until 100) if (service.deck == null) Thread.sleep(10)
        idle()
        val deck = service.deck!!
        assertEquals("StandardPack", service.pack!!.name)
        assertEquals(4, deck.size)
        // The deck holds the same four cards as the pack, in whatever order the shuffle gave.
        assertEquals(service.pack!!.cards.toSet(), deck.toSet())
        val dialog = (home.supportFragmentManager.findFragmentByTag("SolitaireDialogFragment") as DialogFragment).dialog
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The game screen is built from the intent that the dialog's Play button started.
        val game = Robolectric.buildActivity(GamePlayActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        val card = game.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        assertNotNull(card.drawable)
        // assertSame works because the game rotates the service's own list: [top, next, c, d]
        // becomes [next, c, d, top].
        val (top, next) = deck
        card.performClick()
        assertSame(next, deck.first())
        assertSame(top, deck.last())
    }

    /**
     * The 10-second timeout bounds the test if the deferred deal never happens.
     */
    @Test(timeout = 10000)
    fun solitaireTappedBeforeTheServiceConnectsStartsOnceItDoes() {
        val service = bindDeckedService()
        val home = launchHome(service).get()
        val connection = shadowOf(app).boundServiceConnections.single()
        val component = ComponentName(app, DeckedService::class.java)
        connection.onServiceDisconnected(component)
        // The tap lands while home holds no service; reconnecting must still produce the deal.
        home.findViewById<Button>(R.id.solitaireButton).performClick()
        connection.onServiceConnected(component, service.onBind(Intent(app, DeckedService::class.java)))
        for (i in 0 until 100) if (service.deck == null) Thread.sleep(10)
        assertEquals(4, service.deck!!.size)
    }

    @Test
    fun backFinishesTheGameThroughTheAdOrAtOnceWithTheKey() {
        bindDeckedService()
        // The first round runs without the key and the second with it; each builds a fresh game
        // screen, and back must leave it finishing either way.
        for (key in listOf(false, true)) {
            if (key) installKey()
            val game = Robolectric.buildActivity(GamePlayActivity::class.java).setup().get()
            game.onBackPressed()
            assertTrue(game.isFinishing)
        }
    }

    @Test
    fun resetGivesAFreshPlayerWithoutPackOrGame() {
        val service = bindDeckedService()
        // player is lateinit, so this first reset must assign it before its name can be set.
        service.reset()
        service.player.name = "Ann"
        service.selectPack(Pack("StandardPack", app.resources, R.raw.standardpack))
        service.startSolitaire()
        service.reset()
        assertEquals("", service.player.name)
        // The fresh player's avatar is byte for byte the encoded default avatar.
        assertArrayEquals(Avatar.factory.encodeDefaultAvatar(app), service.player.avatar)
        assertNull(service.pack)
        assertNull(service.deck)
    }
}
