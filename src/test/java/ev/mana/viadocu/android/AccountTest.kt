package ev.mana.viadocu.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AccountTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun openAccount() {
        compose.launchMain()
        compose.onNodeWithContentDescription("Einstellungen").performClick()
        compose.onNodeWithText("Konto").performClick()
    }

    @Test
    fun signInFailsWithAWrongPasswordAndWorksWithTheRightOne() {
        runBlocking { container.auth.register("bea@example.org", "richtig123", null, "") }
        openAccount()
        field("E-Mail").setText("bea@example.org")
        field("Passwort").setText("falsch")
        compose.onNodeWithText("Anmelden").performClick()
        compose.shows("Fehlgeschlagen: E-Mail oder Passwort falsch")
        field("Passwort").setText("richtig123")
        compose.onNodeWithText("Anmelden").performClick()
        compose.shows("Angemeldet als bea@example.org")
    }
}
