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
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLog
import ev.mana.core.auth.AuthStatus
import ev.mana.viadocu.android.data.db.SyncStates
import androidx.compose.ui.test.onLast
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

    private fun loggedLast(prefix: String) =
        ShadowLog.getLogsForTag("AuthStandIn").last { it.msg.startsWith(prefix) }.msg

    @Test
    fun secondFactorCodeFromTheLogSignsIn() {
        runBlocking { container.auth.register("2fa-carl@example.org", "richtig123", null, "") }
        openAccount()
        field("E-Mail").setText("2fa-carl@example.org")
        field("Passwort").setText("richtig123")
        compose.onNodeWithText("Anmelden").performClick()
        compose.shows("Code für 2fa-carl@example.org eingeben")
        field("Code").setText("000000x")
        compose.onNodeWithText("Bestätigen").performClick()
        compose.shows("Code abgelehnt: Falscher Code")
        // cancelling goes back to the sign-in form; a new sign-in asks for a new code
        compose.onNodeWithText("Abbrechen").performClick()
        compose.onNodeWithText("Anmelden").performClick()
        compose.shows("Code für 2fa-carl@example.org eingeben")
        field("Code").setText(loggedLast("Anmeldecode").takeLast(6))
        compose.onNodeWithText("Bestätigen").performClick()
        compose.shows("Angemeldet als 2fa-carl@example.org")
    }

    @Test
    fun registerDialogAsksToConfirmTheEmail() {
        openAccount()
        compose.onNodeWithText("Registrieren").performClick()
        compose.onAllNodes(hasSetTextAction() and hasText("E-Mail")).onLast().setText("dora@example.org")
        compose.onAllNodes(hasSetTextAction() and hasText("Passwort")).onLast().setText("lang-genug")
        compose.onAllNodes(hasText("Registrieren")).onLast().performClick()
        compose.shows("Fast geschafft — bestätige die E-Mail an dora@example.org, dann kannst du dich anmelden.")
    }

    @Test
    fun forgottenPasswordLinkSetsANewPassword() {
        runBlocking { container.auth.register("emil@example.org", "alt-passwort", null, "") }
        openAccount()
        compose.onNodeWithText("Passwort vergessen?").performClick()
        compose.onAllNodes(hasSetTextAction() and hasText("E-Mail")).onLast().setText("emil@example.org")
        compose.onNodeWithText("Link senden").performClick()
        compose.shows("Falls die Adresse existiert, ist eine E-Mail unterwegs.")

        val link = loggedLast("Passwort-Reset").substringAfter(": ")
        compose.launchMain(link)
        compose.onAllNodes(hasSetTextAction() and hasText("Neues Passwort")).onLast().setText("neu-passwort")
        compose.onNodeWithText("Passwort setzen").performClick()
        compose.shows("Passwort gesetzt. Du kannst dich jetzt anmelden.")
        assertTrue(runBlocking { container.auth.signIn("emil@example.org", "neu-passwort") } is AuthStatus.SignedIn)
    }

    @Test
    fun signedInShowsSyncStateRetriesErrorsAndSignsOut() {
        val email = signInNewAccount()
        // a row the server refuses stays in error, whoever sends it
        val bad = row(1_700_000_000_000L, 123.0, 9.0).copy(syncState = SyncStates.ERROR)
        store(listOf(bad))
        openAccount()
        compose.shows("Angemeldet als $email")
        val clicked = System.currentTimeMillis()
        compose.onNodeWithText("Fehlerhafte erneut senden").performClick()
        compose.waitUntil(10_000) {
            (runBlocking { container.locationDao.all() }.single().lastSyncAttemptMs ?: 0) >= clicked
        }
        compose.onNodeWithText("Abmelden").performClick()
        compose.shows("Abgemeldet.")
        compose.onNodeWithText("Anmelden").assertExists()
    }
}
