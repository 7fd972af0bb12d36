/*
 * Drives the places, cities and countries tabs of the main screen through Compose UI tests. The
 * first test sets up its state in a fixed order before launching: a signed-in account, one place
 * created through the client, and a ten-point walk stored locally. It then edits, creates and
 * archives places through the UI and reads the result back from placeRepo. The second test relies
 * on AppTest signing out after each test, so it sees the signed-out prompt.
 */
package ev.mana.viadocu.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import ev.mana.viadocu.android.data.PlaceCreate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlacesTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()


    @Test
    fun placesWithTimeCitiesCountriesAddEditArchive() {
        signInNewAccount()
        // The place is centred on 47.66, 9.17 with a 150 m radius, which is exactly where walk()
        // starts. Each walk step adds 0.0005° of latitude, about 56 m, so the fourth point is
        // about 167 m away and outside the radius.
        runBlocking { container.client.createPlace(PlaceCreate("Zuhause", 47.66, 9.17, radiusM = 150, icon = "🏠")) }
        // Every point carries the same city and country, and these feed the Städte and Länder tabs
        // checked at the end.
        store(walk(1_700_000_000_000L, city = "Konstanz", country = "Deutschland", cc = "DE"))
        compose.launchMain()
        compose.onNodeWithText("Orte").performClick()
        // the first three points lie within 150 m: one visit of 2 minutes, all the time spent at places
        compose.shows("🏠 Zuhause")
        compose.onNodeWithText("2 min · 1 Besuch · 100 %").assertExists()

        // The walk's last point is 9 × 0.0005° (about 500 m) north of Zuhause, and the new place
        // appears under the name "Neuer Ort".
        compose.onNodeWithText("Ort am letzten Punkt anlegen").performClick()
        compose.shows("Neuer Ort")

        compose.onNodeWithText("🏠 Zuhause").performClick()
        compose.shows("Ort bearbeiten")
        // The field is found by its current text and filled with the setText helper, which does
        // not focus it.
        compose.onNode(hasSetTextAction() and hasText("Zuhause")).setText("Daheim")
        compose.onNodeWithText("Speichern").performClick()
        compose.shows("🏠 Daheim")

        compose.onNodeWithText("Neuer Ort").performClick()
        compose.onNodeWithText("Archivieren").performClick()
        // Archiving is awaited in real time until no "Neuer Ort" node remains, so the repository
        // is read only after the UI has caught up.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Neuer Ort")).fetchSemanticsNodes().isEmpty()
        }
        // Only the renamed place is left, because placeRepo.list() does not return the archived
        // one.
        assertEquals(listOf("Daheim"), runBlocking { container.placeRepo.list() }.map { it.name })

        compose.onNodeWithText("Städte").performClick()
        compose.onNodeWithText("Konstanz").assertExists()
        compose.onNodeWithText("Länder").performClick()
        compose.onNodeWithText("🇩🇪 Deutschland").assertExists()
        // All ten walk points count toward this single city.
        compose.onNodeWithText("1 Stadt · 1 Tag · 10 Punkte").assertExists()
    }

    @Test
    fun signedOutThePlacesPartAsksToSignIn() {
        compose.launchMain()
        compose.onNodeWithText("Orte").performClick()
        compose.onNodeWithText("Zum Anlegen von Orten im Konto-Tab anmelden.").assertExists()
    }
}
