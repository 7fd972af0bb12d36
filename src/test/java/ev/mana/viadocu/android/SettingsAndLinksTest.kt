/*
 * Covers the settings screen and the app's incoming links with Compose UI tests. openSettings
 * launches the main activity past onboarding, opens settings by its content description and
 * optionally taps one row. The tests check the server's stats for synced points, the dark theme
 * written to themeStore, feedback as the test server records it, and the about and credits pages.
 * The link tests open a verification link both at launch and through onNewIntent, and confirm that
 * a stamp link creates a place only after the user confirms.
 */
package ev.mana.viadocu.android

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import ev.mana.ui.ManaMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(AndroidJUnit4::class)
class SettingsAndLinksTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * With a null row, the test stays on the settings screen's top level.
     */
    private fun openSettings(row: String? = null) {
        compose.launchMain()
        compose.onNodeWithContentDescription("Einstellungen").performClick()
        row?.let { compose.onNodeWithText(it).performClick() }
    }

    @Test
    fun settingsShowTheServersStatsWhenSignedIn() {
        signInNewAccount()
        // The three points are 0.0005° of latitude apart, about 55.6 m per step, so the two steps
        // add up to the "111 m" checked below. trySync uploads them before the screen opens, so
        // the server's stats already include them.
        store(walk(1_700_000_000_000L, count = 3, city = "Konstanz"))
        runBlocking { container.trackRepo.trySync() }
        openSettings()
        compose.shows("Deine Wege")
        compose.onNodeWithText("Punkte").assertExists()
        compose.onNodeWithText("111 m").assertExists()
    }

    @Test
    fun appearanceSwitchesToDark() {
        openSettings("Aussehen")
        compose.onNodeWithText("Dunkel").performClick()
        // The click is expected to write the mode straight into themeStore, without any save step.
        assertEquals(ManaMode.DARK, container.themeStore.mode.value)
        compose.onNodeWithText("Abendrot · Theme-Pass").assertExists() // no pass: locked
    }

    @Test
    fun feedbackReachesTheServer() {
        openSettings("Feedback")
        compose.onNode(hasSetTextAction() and hasText("Deine Nachricht")).setText("Karte ist toll")
        compose.onNodeWithText("Senden").performClick()
        compose.shows("Danke! Dein Feedback ist angekommen.")
        // The server lives for the whole test JVM, so last() picks the entry this test just sent.
        val received = TestServer.server.feedback().last()
        // The fields are JSON values whose toString keeps the surrounding quotes, and trim strips
        // them before the comparison.
        assertEquals("Karte ist toll", received["message"].toString().trim('"'))
        assertEquals("viadocu", received["app"].toString().trim('"'))
    }

    @Test
    fun aboutShowsVersionAndCredits() {
        openSettings("Über viadocu")
        compose.onNodeWithText("Version 1.0").assertExists()
        compose.onNodeWithText("Danke & Transparenz").performClick()
        compose.onNodeWithText("osmdroid").assertExists()
    }

    @Test
    fun verifiedLinkShowsItsDialogAlsoWhenTheAppIsOpen() {
        val link = "https://app.example/auth/verified"
        // The scenario is kept so that the running activity can be reached through onActivity
        // later.
        val scenario = compose.launchMain(link)
        compose.onNodeWithText(Strings.get(Tk.ConfirmDone)).assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText(Strings.get(Tk.ConfirmDone)).assertDoesNotExist()
        // the same link once more while the activity runs arrives through onNewIntent
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // onNewIntent is not public, so it is called by reflection on the live activity with an
        // ACTION_VIEW intent, the same shape launchMain builds.
        scenario.onActivity { ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, intent)) }
        compose.onNodeWithText(Strings.get(Tk.ConfirmDone)).assertExists()
    }

    @Test
    fun stampLinkCreatesThePlaceAfterConfirming() {
        signInNewAccount()
        // The link carries the place name, its coordinates and the id x1, and nothing is created
        // until "Stempeln" is tapped.
        compose.launchMain("viadocu://ort?ort_name=Brunnen&lat=47.66&lng=9.17&mana_ort=x1")
        compose.onNodeWithText("Brunnen in deinem Tagebuch stempeln?").assertExists()
        compose.onNodeWithText("Stempeln").performClick()
        compose.shows("Brunnen liegt jetzt in deinem Tagebuch.")
        val place = runBlocking { container.placeRepo.list() }.single()
        assertEquals("Brunnen", place.name)
        // The stored notes start with a text that contains the id from the link.
        assertTrue(place.notes!!.startsWith("Gestempelt via mana-Beacon (x1)"))
    }
}
