/*
 * Draws the first card of DeckedService's deck into a full-screen ImageView and rotates that same
 * list on each tap, so the service and the screen always agree on the order. The back-pressed ad
 * is loaded at creation so back can show it; the binding lasts from onCreate to onDestroy.
 */
package games.f2f.decked.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import app.ads.AdManager
import games.f2f.decked.service.DeckedService

/**
 * Shows the top card of the game's deck; a tap turns the next, putting the top card under the deck.
 */
class GamePlayActivity : AppCompatActivity() {

    private val adManager = AdManager()
    private var service: DeckedService? = null
    private lateinit var cardView: ImageView

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The callback's parameter named service shadows the property, hence the qualified
            // assignment.
            this@GamePlayActivity.service = (service as DeckedService.LocalBinder).service
            showTopCard()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // No parameter here is called service, so this clears the property; taps then do
            // nothing until a reconnection.
            service = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cardView = ImageView(this)
        cardView.setOnClickListener {
            // In-place rotation: deck [A, B, C] becomes [B, C, A] and B is drawn; with no service
            // or no deck nothing moves.
            service?.deck?.let { it.add(it.removeAt(0)) }
            showTopCard()
        }
        setContentView(cardView)
        adManager.loadBackPressedAd(this)
        bindService(Intent(this, DeckedService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onBackPressed() {
        // Without an ad shown, the back action goes on at once; else AdClosedListener finishes.
        if (!adManager.showBackPressedAd(this)) finish()
    }

    override fun onDestroy() {
        unbindService(serviceConnection)
        super.onDestroy()
    }

    private fun showTopCard() {
        // Draws nothing when there is no service, no deck or an empty deck.
        service?.deck?.firstOrNull()?.show(cardView, this)
    }
}
