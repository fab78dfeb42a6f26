/*
 * Only inflates the instruction layout; the tests expect a single TextView with the instructions,
 * and also use this screen as a live host for image views.
 */
package games.f2f.decked.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import games.f2f.decked.standard.R

class InstructionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction)
    }
}
