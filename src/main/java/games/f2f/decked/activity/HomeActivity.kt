/*
 * Runs the home screen: binds to DeckedService, loads a bundled pack plus, for premium users,
 * ".pck" files from the external storage root, and shows one pack at a time inside a shared
 * FrameLayout. The player's name, avatar location and chosen pack are restored from shared
 * preferences in onCreate. savePreferences writes them back on pause and on back, and also pushes
 * them into the service when it is connected. Solitaire may be requested before the service
 * connection arrives, so the whenConnected callback defers it until onServiceConnected. Table,
 * solitaire and upgrade actions all require a non-blank name first.
 */
package games.f2f.decked.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import app.ads.AdManager
import app.ads.UpgradeUtils
import app.dialog.RequestFragment
import app.dialog.SolitaireDialogFragment
import app.dialog.WelcomeDialogFragment
import app.image.ImageUtils
import app.model.Pack
import games.f2f.decked.service.DeckedService
import games.f2f.decked.service.DeckedService.GameMode
import games.f2f.decked.standard.R
import java.io.File
import kotlin.concurrent.thread
import kotlin.system.exitProcess

class HomeActivity : AppCompatActivity() {

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so callers either
     * check it or rely on the connection having arrived.
     */
    var service: DeckedService? = null
    private val dialogHelper = WelcomeDialogFragment()
    private var name: String = ""
    private var avatar: String = ""
    /**
     * The bundled pack is added first and nothing removes packs, so the list is never empty once
     * onCreate has run; each pack's view is stacked in packFrame.
     */
    private val packs = ArrayList<Pack>()
    /**
     * Position in packs of the visible pack; selectPack and onPackClicked keep it within 0 until
     * packs.size.
     */
    private var packIndex = 0
    // Run once the service connection has been established, then dropped.
    private var whenConnected: (() -> Unit)? = null

    // Code to manage Service life cycle.
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.
            this@HomeActivity.service = (service as DeckedService.LocalBinder).service
            // Reset runs on every connection and before the deferred action, so a solitaire game
            // queued by onSolitaire starts on a freshly reset service.
            this@HomeActivity.service!!.reset()
            whenConnected?.invoke()
            // Cleared after running so a queued action fires once, even if the service reconnects
            // later.
            whenConnected = null
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // With service null, openExaminePack shows a toast and savePreferences skips the
            // service update.
            service = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(this::class.java.simpleName, "onCreate")
        super.onCreate(savedInstanceState)

        AdManager().initializeAds(this)

        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        // Rotations 90 and 270 use the landscape layout and all others use portrait, so both
        // layouts must contain every view id looked up below.
        when (windowManager.defaultDisplay.rotation)  {
            Surface.ROTATION_0 -> setContentView(R.layout.activity_home_portrait)
            Surface.ROTATION_90 -> setContentView(R.layout.activity_home_landscape)
            Surface.ROTATION_180 -> setContentView(R.layout.activity_home_portrait)
            Surface.ROTATION_270 -> setContentView(R.layout.activity_home_landscape)
            else -> setContentView(R.layout.activity_home_portrait)
        }

        // bind service...
        bindService(Intent(this@HomeActivity, DeckedService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        // At this point onServiceConnected is not yet called.

        // Check for preferences
        val sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)

        // Populate list of packs: raw followed by user's SD card one(s).
        val rawResid = resources.getIdentifier("StandardPack".toLowerCase(),
                "raw", "games.f2f.decked.standard")
        var defaultPackName = "StandardPack"

        if ("standard" == "standard") {
            val solitaireButton = findViewById<Button>(R.id.solitaireButton)
            solitaireButton.visibility = View.VISIBLE
        }

        // Bundled pack built from the raw resource found above, always at index 0.
        val pack = Pack("StandardPack", resources, rawResid)
        pack.attach(this)
        packs.add(pack)
        if (UpgradeUtils.isPremium(this)) {
            loadPacksFromStorage()
            // The saved pack name is honoured only for premium users; a name matching no loaded
            // pack makes selectPack fall back to index 0.
            defaultPackName = sharedPreferences.getString(getString(R.string.pack_key), defaultPackName)!!
        }
        // All pack views share one frame; selectPack decides which one is visible.
        for (p in packs) {
            findViewById<FrameLayout>(R.id.packFrame).addView(p.view)
        }
        selectPack(defaultPackName)

        findViewById<FrameLayout>(R.id.packFrame).setOnLongClickListener {
            openExaminePack()
            true
        }

        val defval = GameMode.DEALER.name
        // The stored string must be a GameMode constant name, because valueOf throws on anything
        // else.
        val mode = GameMode.valueOf(sharedPreferences.getString(getString(R.string.mode_key), defval)!!)

        applyMode(mode)

        name = sharedPreferences.getString(getString(R.string.name_key), "")!!
        // With complain false no hint is changed, but an empty saved name still opens the welcome
        // dialog.
        if (validateName(false)) {
            val etName = findViewById<EditText>(R.id.editName)
            etName.setText(name)
        }

        val etName = findViewById<EditText>(R.id.editName)
        // The watcher is attached after setText, so restoring the saved name does not fire the
        // callback; every later edit updates name.
        addNameWatcher(etName) { editableName ->
            name = editableName
            // One particular entered name shows a toast at the top of the screen.
            if (name == "Boaty McBoatface") {
                val toast = Toast.makeText(this@HomeActivity,
                        getString(R.string.ArrBoaty), Toast.LENGTH_LONG)
                toast.setGravity(Gravity.TOP, 0, 0)
                toast.show()
            }
        }

        // An empty saved location makes setAvatar load the default avatar drawable.
        setAvatar(sharedPreferences.getString(getString(R.string.avatar_key), "")!!)

        findViewById<ImageView>(R.id.avatarView).setOnLongClickListener {
            clearAvatar()

            true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(
                when {
                    // The menu resource is picked from premium status each time the menu is
                    // created.
                    UpgradeUtils.isPremium(this) -> R.menu.home_menu_premium
                    else -> R.menu.home_menu_trial
                }
                ,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.visit -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cardmaker.example")))
            // Consumed without any action.
            R.id.settings -> true
            R.id.help -> onInstructions()
            R.id.upgrade -> {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=games.f2f.decked.key")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            R.id.about -> {
                val builder = AlertDialog.Builder(this, R.style.PopupDialogTheme)
                builder.setTitle(getString(R.string.about) + ": " + getString(R.string.app_name))
                        .setMessage(getString(R.string.version) + ": 1.2-standard\n" +
                                getString(R.string.code) + ": 9\n" +
                                getString(if (UpgradeUtils.isPremium(this)) R.string.premium else R.string.basic) + "\n\n" +
                                "      " + getString(R.string.from))
                        .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }

                builder.create().show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // 42 is the request code used by onAvatarClicked; cancelled or other results are ignored.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            resultData?.let {
                val uri = it.data
                // The read grant is kept across restarts, so the saved location still loads.
                contentResolver.takePersistableUriPermission(uri!!, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setAvatar(uri.toString())
            }
        }
    }

    override fun onBackPressed() {
        Log.i(this::class.java.simpleName, "onBackPressed")
        // Saved first because exitProcess ends the process at once, so onPause is not relied on
        // here.
        savePreferences()
        exitProcess(0)
    }

    override fun onDestroy() {
        Log.i(this::class.java.simpleName, "onDestroy")
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection)
        super.onDestroy()
    }

    override fun onPause() {
        Log.i(this::class.java.simpleName, "onPause")
        super.onPause()
        // Saving on every pause keeps the name, avatar and pack stored whenever the screen is
        // left.
        savePreferences()
    }

    override fun onRestart() {
        Log.i(this::class.java.simpleName, "onRestart")
        super.onRestart()
        val modeStr = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                            .getString(getString(R.string.mode_key), GameMode.DEALER.name)
        val mode = GameMode.valueOf(modeStr!!)
        // Mode is read again from preferences on each restart, so the announce button matches the
        // stored value rather than the one seen in onCreate.
        applyMode(mode)

    }

    // -------------------- Events ------------------

    fun onAnnounceTable(view: View) {
        if (validateName(true)) {
            startActivity(Intent(this@HomeActivity, AnnounceTableActivity::class.java))
        }
    }

    fun onJoinTable(view: View) {
        if (validateName(true)) {
            startActivity(Intent(this@HomeActivity, JoinTableActivity::class.java))
        }
    }

    fun onSolitaire(view: View) {
        // Saves preferences, which also hands the currently selected pack to the service, then
        // selects a fresh bundled pack and starts solitaire off the main thread; the dialog
        // appears without waiting for that thread.
        fun processSolitaire() {
            savePreferences()
            val resources = getApplicationContext().getResources()
            // Always the bundled raw pack, whichever pack is visible on screen.
            val pack = Pack("StandardPack", resources, R.raw.standardpack)
            pack.attach(this)
            thread {
                service!!.selectPack(pack)
                service!!.startSolitaire()
            }
            SolitaireDialogFragment().show(supportFragmentManager, "SolitaireDialogFragment")
        }

        if (validateName(true)) {
            // wait until the service connection has been established, without blocking the main
            // thread that delivers it
            if (service == null) whenConnected = { processSolitaire() } else processSolitaire()
        }
    }

    fun onAvatarClicked(view: View) {
        // Opens the document picker for any openable image; the chosen URI comes back through
        // onActivityResult under request code 42.
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(i, 42)
    }

    fun onInstructions(view: View? = null) {
        startActivity(Intent(this@HomeActivity, InstructionActivity::class.java))
    }

    fun onPackClicked(view: View) {
        if (UpgradeUtils.isPremium(this)) {
            // listFiles returns null when the directory cannot be listed, in which case
            // RequestFragment is shown and the index still advances over the packs already loaded.
            val extFiles = Environment.getExternalStorageDirectory().listFiles()
            if (extFiles == null) {
                RequestFragment().show(supportFragmentManager, "RequestFragment")
            } else {
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
                        Environment.getExternalStorageDirectory().listFiles() != null) {
                    val newPacks = Environment.getExternalStorageDirectory().listFiles { _, name -> name.endsWith("pck") }
                    val toAdd = ArrayList<File>()
                    for (f in newPacks) {
                        // Files are matched by name against loaded packs, so a pack file seen
                        // before is not loaded twice.
                        if (!packs.map { it.name }.contains(f.name)) toAdd.add(f)
                    }
                    for (f in toAdd) {
                        val pack = Pack(f.name, f)
                        pack.attach(this)
                        packs.add(pack)
                        findViewById<FrameLayout>(R.id.packFrame).addView(pack.view)
                    }
                }
            }

            // Cycles through packs, e.g. with 3 packs and packIndex 2, (2 + 1) % 3 = 0 wraps back
            // to the bundled pack. Non-premium users get no cycling at all.
            packIndex = ( packIndex + 1 ) % packs.size
            selectPack(packs[packIndex].name)
        }
    }

    // ------------------- Helpers ------------------

    private fun addNameWatcher(etName: EditText, callback: (name: String) -> Unit) {
        val tw = object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                callback(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        etName.addTextChangedListener(tw)
    }

    private fun applyMode(mode: GameMode) {
        // DEALER makes the shared button announce a table; PLAYER relabels the same button to open
        // the upgrade screen.
        when (mode) {
            GameMode.DEALER -> {
                val tv = findViewById<Button>(R.id.announceTableButton)
                tv.text= getString(R.string.AnnounceTable)
                findViewById<Button>(R.id.announceTableButton).setOnClickListener {
                    view -> onAnnounceTable(view)
                }
            }
            GameMode.PLAYER -> {
                val tv = findViewById<Button>(R.id.announceTableButton)
                tv.text= getString(R.string.Upgrade)
                findViewById<Button>(R.id.announceTableButton).setOnClickListener {
                    view -> openUpgrade(view)
                }
            }
            else -> {
            }
        }
    }

    private fun selectPack(packName: String) {
        // make all images invisible except the defined one.
        var i = 0; packIndex = 0
        for (pck in packs) {
            pck.view.visibility = View.INVISIBLE
            // When names repeat, the last matching pack wins because packIndex is overwritten on
            // each match.
            if (pck.name == packName) packIndex = i
            i += 1
        }
        packs[packIndex].view.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.packFrame).requestLayout()
    }

    private fun validateName(complain: Boolean=true): Boolean {

        // Whitespace-only names count as empty.
        if (name.isNullOrBlank()) name = ""
        if (name.isEmpty()) {
            if (complain) {
                val etName = findViewById<EditText>(R.id.editName)
                // The extra hint text is appended only once, however many times validation fails.
                if (!etName.hint.contains(getString(R.string.here))) {
                    findViewById<EditText>(R.id.editName).hint =
                            etName.hint.toString() + " " + getString(R.string.here)
                }
                findViewById<EditText>(R.id.editName).setHintTextColor(
                        ContextCompat.getColor(this, android.R.color.holo_red_light)
                )
            }
            // The welcome dialog is shown for any empty name, whatever the complain flag.
            dialogHelper.show(supportFragmentManager, "WelcomeDialogFragment")
            return false
        }
        return true
    }

    private fun setAvatar(imageLocation: String) {
        avatar = imageLocation
        val iv = findViewById<ImageView>(R.id.avatarView)
        // loadImage is given either a drawable id or the stored location string.
        ImageUtils.loadImage(iv, if (imageLocation.isEmpty()) R.drawable.avatar else imageLocation, this)
        val s = service
        // Bytes reach the player only when connected and an image was set; otherwise the next
        // savePreferences call pushes them.
        if (s != null && findViewById<ImageView>(R.id.avatarView).getDrawable() != null) {
            s.player.avatar = ImageUtils.imageToBytes(findViewById<ImageView>(R.id.avatarView))
        }
    }

    private fun loadPacksFromStorage() {
        // Only files in the storage root whose names end in "pck" are loaded; no duplicate check
        // is needed because onCreate calls this once, when packs holds only the bundled pack.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
                Environment.getExternalStorageDirectory().listFiles() != null) {
            val newPacks = Environment.getExternalStorageDirectory().listFiles { _, name -> name.endsWith("pck") }
            for (f in newPacks) {
                val pack = Pack(f.name, f)
                pack.attach(this)
                packs.add(pack)
            }
        }
    }

    private fun savePreferences() {
        val s = service
        if (s != null) {
            s.player.name = name
            s.player.avatar = ImageUtils.imageToBytes(findViewById<ImageView>(R.id.avatarView))
            // The service receives the visible pack on every save.
            s.selectPack(packs[packIndex])
        }
        with(getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()) {
            putString(getString(R.string.name_key), name)
            putString(getString(R.string.avatar_key), avatar)
            // Stored only for premium users, matching onCreate, which reads it back only for them.
            if (UpgradeUtils.isPremium(this@HomeActivity)) {
                putString(getString(R.string.pack_key), packs[packIndex].name)
            }
            // commit writes synchronously, so values are stored before onBackPressed calls
            // exitProcess.
            commit()
        }
    }

    private fun clearAvatar() {
        setAvatar("")
    }

    private fun openUpgrade(view: View) {
        if (validateName(true)) {
            val intent = Intent(this, UpgradeActivity::class.java)
            startActivity(intent)
        }
    }

    private fun openExaminePack() {
        // Examining a pack is offered only while the service is connected; otherwise a toast
        // explains it is unavailable.
        if (service == null)
            Toast.makeText(this, getString(R.string.service_not_available), Toast.LENGTH_LONG).show()
        else {
            val intent = Intent(this, ExaminePackActivity::class.java)
            startActivity(intent)
        }
    }

    //---------------- CheckUtils
    companion object CheckUtils
}
