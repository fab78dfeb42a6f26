package games.f2f.decked

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import games.f2f.decked.standard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startsWithServiceBoundAndSavedName() {
        val home = launchHome().get()
        assertNotNull(home.service)
        assertEquals(LinearLayout.VERTICAL, (home.findViewById<View>(R.id.editName).parent as LinearLayout).orientation)
        assertEquals(View.VISIBLE, home.findViewById<Button>(R.id.solitaireButton).visibility)
        assertEquals("Ann", home.findViewById<EditText>(R.id.editName).text.toString())
        assertNull(home.supportFragmentManager.findFragmentByTag("WelcomeDialogFragment"))
    }

    @Test
    fun startsWithWelcomeDialogWithoutName() {
        val home = launchHome("").get()
        assertNotNull(home.supportFragmentManager.findFragmentByTag("WelcomeDialogFragment"))
    }
}
