/*
 * bindDeckedService must run before any screen binds, because the shadow application then hands
 * that one binder to every bind for the service's component. launchHome seeds the name preference
 * before the activity exists, and the other helpers give the tests settled views, stored
 * preferences and the key app.
 */
package games.f2f.decked

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.widget.ImageView
import games.f2f.decked.activity.HomeActivity
import games.f2f.decked.service.DeckedService
import games.f2f.decked.standard.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// What the host does for the app: binds DeckedService, launches HomeActivity, runs the main looper.

val app get() = RuntimeEnvironment.getApplication()

fun bindDeckedService(): DeckedService {
    // create runs only onCreate; tests then reach the same instance through its binder.
    val service = Robolectric.buildService(DeckedService::class.java).create().get()
    val binder = service.onBind(Intent(app, DeckedService::class.java))
    // From here every bindService for this component connects to this binder, so screens and test
    // share one service.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DeckedService::class.java), binder)
    return service
}

fun launchHome(name: String = "Ann") = launchHome(bindDeckedService(), name)

fun launchHome(service: DeckedService, name: String = "Ann") = run {
    // The name is committed before setup so HomeActivity reads it while starting; an empty name
    // leads to the welcome.
    preferences().edit().putString(app.getString(R.string.name_key), name).commit()
    // setup runs create, start and resume; idle then lets posted work and image loads settle.
    Robolectric.buildActivity(HomeActivity::class.java).setup().also { idle() }
}

fun preferences() = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

/** Glide decodes on its own threads: give them a bounded while. */
fun idle() = repeat(50) {
    // 50 rounds with 10 ms sleeps give background threads about half a second to post results to
    // the main looper.
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
}

/** What the view shows once Glide's cross-fade from the placeholder is over. */
fun shown(view: ImageView): Drawable? = (view.drawable as? TransitionDrawable)?.getDrawable(1) ?: view.drawable

/** Installs the key app: the purchase check then passes. */
fun installKey() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "games.f2f.decked.key" })
