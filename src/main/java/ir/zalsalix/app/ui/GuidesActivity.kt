/*
 * Screen that shows the guides layout; its only behaviour is the back button, which finishes the
 * activity and returns to the previous screen.
 */
package ir.zalsalix.app.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.zalsalix.app.databinding.ActivityGuidesBinding

class GuidesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGuidesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGuidesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener {
            finish()
        }
    }
}
