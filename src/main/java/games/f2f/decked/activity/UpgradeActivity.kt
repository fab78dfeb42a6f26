/*
 * Shows the upgrade layout. onStore opens the key app's store page through a view intent, and the
 * tests show that clicking the layout's second child reaches it.
 */
package games.f2f.decked.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import games.f2f.decked.standard.R

class UpgradeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)
    }

    fun onStore(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=games.f2f.decked.key")))
    }
}
