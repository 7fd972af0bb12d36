package ev.mana.viadocu.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ev.mana.core.auth.AuthStatus
import ev.mana.core.services.FeedbackClient
import ev.mana.server.ApiStandInServer
import ev.mana.viadocu.android.data.db.LocationEntity
import ev.mana.viadocu.android.di.AppContainer
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass

/** The API server stand-in for this test JVM; the app's settings point at it before it starts. */
object TestServer {
    val server: ApiStandInServer by lazy {
        ApiStandInServer().start().also {
            System.setProperty(AppContainer.API_URL_PROPERTY, it.url)
            System.setProperty(FeedbackClient.URL_PROPERTY, it.url)
        }
    }
}

/**
 * Base of the app's tests: the server stand-in runs before the app starts, and each test ends
 * signed out, because the token store outlives a test in this JVM.
 */
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    @After fun signOut() = runBlocking { container.auth.signOut() }
}

val app: ViadocuApp get() = ApplicationProvider.getApplicationContext()
val container: AppContainer get() = app.container

fun markOnboarded() {
    app.getSharedPreferences("viadocu_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_seen_v1", true).commit()
}

/** MainActivity past the onboarding, optionally opened with a deep link. */
fun ComposeTestRule.launchMain(uri: String? = null): ActivityScenario<MainActivity> {
    markOnboarded()
    val intent = Intent(app, MainActivity::class.java)
    if (uri != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri))
    return ActivityScenario.launch<MainActivity>(intent).also { waitForIdle() }
}

/** Registers a fresh account with the sign-in stand-in and signs it in; returns its e-mail. */
fun signInNewAccount(prefix: String = "anna"): String = runBlocking {
    val email = "$prefix-${UUID.randomUUID()}@example.org"
    container.auth.register(email, "geheim123", null, "")
    check(container.auth.signIn(email, "geheim123") is AuthStatus.SignedIn)
    email
}

/** Waits (real time) until [condition] holds, running the compose idler in between. */
fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    waitUntil(timeoutMs) { condition() }
}

fun row(epochMs: Long, lat: Double, lng: Double, city: String? = null, country: String? = null, cc: String? = null) =
    LocationEntity(UUID.randomUUID().toString(), epochMs, lat, lng, city = city, country = country, countryCode = cc)

fun findMapView(view: android.view.View): org.osmdroid.views.MapView? = when (view) {
    is org.osmdroid.views.MapView -> view
    is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findMapView(view.getChildAt(it)) }
    else -> null
}

/** A walk of [count] points a minute apart, northwards from 47.66, 9.17, starting at [startMs]. */
fun walk(startMs: Long, count: Int = 10, city: String? = null, country: String? = null, cc: String? = null) =
    (0 until count).map { row(startMs + it * 60_000L, 47.66 + it * 0.0005, 9.17, city, country, cc) }

fun store(rows: List<LocationEntity>) = runBlocking { rows.forEach { container.locationDao.upsert(it) } }

/** Sets a text field's text without focusing it (a focused field's blinking cursor never lets Compose idle here). */
fun androidx.compose.ui.test.SemanticsNodeInteraction.setText(text: String) =
    performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.SetText) {
        it(androidx.compose.ui.text.AnnotatedString(text))
    }

/** Waits until [text] shows, moving the clock on for when it does not advance by itself. */
fun ComposeTestRule.shows(text: String) = waitUntil(10_000) {
    mainClock.advanceTimeBy(100)
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
}
