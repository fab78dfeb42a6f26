/*
 * The single LocalBinder returns the service object itself, so every screen that binds reads and
 * writes these same fields directly.
 */
package games.f2f.decked.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.model.Avatar
import app.model.Pack

/**
 * Holds the player, the selected pack and the game for the screens that bind it.
 */
class DeckedService : Service() {

    enum class GameMode { DEALER, PLAYER }

    inner class LocalBinder : Binder() {
        val service: DeckedService
            get() = this@DeckedService
    }

    private val binder = LocalBinder()
    /**
     * lateinit: reading it before anything assigns it, for example reset, throws.
     */
    lateinit var player: Avatar
    var pack: Pack? = null
    // The game's deck, top card first; null while no game is dealt.
    @Volatile
    var deck: MutableList<Pack.Card>? = null

    override fun onBind(intent: Intent): IBinder = binder

    fun reset() {
        player = Avatar("", Avatar.factory.encodeDefaultAvatar(this), null)
        pack = null
        deck = null
    }

    fun selectPack(pack: Pack) {
        this.pack = pack
    }

    fun startSolitaire() {
        // Requires a selected pack, since the !! throws otherwise; shuffled returns a new list, so
        // the pack's own card order is untouched.
        deck = pack!!.cards.shuffled().toMutableList()
    }
}
