/*
 * Builds a vertical column inside a ScrollView in code, binds DeckedService, and adds one image
 * view per card of the service's pack when the connection arrives. Nothing is added while the
 * service has no pack. The binding made in onCreate is released in onDestroy.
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
import android.widget.LinearLayout
import android.widget.ScrollView
import games.f2f.decked.service.DeckedService

/**
 * Shows each card of the service's selected pack.
 */
class ExaminePackActivity : AppCompatActivity() {

    private lateinit var cards: LinearLayout

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            (service as DeckedService.LocalBinder).service.pack?.cards?.forEach { card ->
                val view = ImageView(this@ExaminePackActivity)
                // addView with width and height sets each row to the full width and a fixed height
                // of 400 pixels.
                cards.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, 400)
                card.show(view, this@ExaminePackActivity)
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // cards is assigned before bindService, so the connection callback, which runs later on
        // the main thread, always finds it initialized.
        cards = LinearLayout(this)
        cards.orientation = LinearLayout.VERTICAL
        setContentView(ScrollView(this).apply { addView(cards) })
        bindService(Intent(this, DeckedService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        unbindService(serviceConnection)
        super.onDestroy()
    }
}
