package ai.peltaria.example

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.onboarding.OnboardingActivity
import ai.peltaria.sdk.screens.ScreenManager
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity

/**
 * The app's part: it starts the SDK and opens each of its screens from a button. The backend's base URL
 * comes from the intent that starts it ([EXTRA_BASE_URL]); the config comes from the SDK's remote config.
 */
class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the activity throws at once, so it cannot start with no backend to
        // send to.
        val baseUrl = checkNotNull(intent.getStringExtra(EXTRA_BASE_URL)) { "$EXTRA_BASE_URL is not set" }
        // A batch size of 1 is passed to the event queue; the launcher reads the events the
        // backend got after its clicks.
        PeltaRia.initialize(this, API_KEY, PeltaRiaOptions(batchSize = 1), baseUrl)

        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        column.addView(TextView(this).apply { text = "PeltaRia example"; textSize = 24f })
        // Buttons are added to the column in call order, which is the order the launcher clicks
        // them.
        fun button(label: String, onClick: () -> Unit) =
            column.addView(Button(this).apply { text = label; setOnClickListener { onClick() } })
        button("Message") { PeltaRia.track("open_pro") }
        button("Survey") { PeltaRia.surveys.present("app_rating") }
        // The returned Boolean is ignored, so a missing "pro" paywall shows nothing.
        button("Paywall") { PeltaRia.paywall.present(this, "pro") }
        button("Screen") { ScreenManager.shared.showScreen("welcome") }
        button("Onboarding") { OnboardingActivity.start(this, "welcome") }
        setContentView(column)
    }

    companion object {
        const val EXTRA_BASE_URL = "base_url"
        const val API_KEY = "example-key"
    }
}
