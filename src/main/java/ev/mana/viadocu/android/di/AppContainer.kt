package ev.mana.viadocu.android.di

import android.content.Context

import androidx.room.Room

import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus
import ev.mana.core.auth.TokenStore
import ev.mana.core.net.manaHttpClient
import ev.mana.core.services.FeedbackClient
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaAvatarImageStore
import ev.mana.ui.ManaThemeStore
import ev.mana.ui.ThemePassClient
import ev.mana.viadocu.android.data.DataStoreTokenStore
import ev.mana.viadocu.android.data.GeocodingEnricher
import ev.mana.viadocu.android.data.PlaceRepository
import ev.mana.viadocu.android.data.TrackRepository
import ev.mana.viadocu.android.data.ViadocuClient
import ev.mana.viadocu.android.data.db.LocationDao
import ev.mana.viadocu.android.data.db.ViadocuDatabase

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Hand-wired dependencies: Room for the local track, the shared auth client,
 * and the Viadocu API client.
 */
class AppContainer(
    context: Context,
    scope: CoroutineScope,
) {
    /**
     * The application context keeps this long-lived container from holding on to an Activity.
     */
    private val appContext = context.applicationContext

    /** One shared HTTP client for auth and API. */
    private val http: HttpClient = manaHttpClient(OkHttp.create())

    private val db: ViadocuDatabase =
        Room.databaseBuilder(appContext, ViadocuDatabase::class.java, "viadocu.db").build()
    val locationDao: LocationDao = db.locations()

    val tokenStore: TokenStore = DataStoreTokenStore(appContext)
    val auth: AuthClient = AuthClient(http, AUTH_URL, tokenStore)
    val client: ViadocuClient = ViadocuClient(http, System.getProperty(API_URL_PROPERTY) ?: API_URL, auth)
    val placeRepo: PlaceRepository = PlaceRepository(client)
    val avatarStore: ManaAvatarImageStore = ManaAvatarImageStore(http, auth)

    /** Feedback and bug reporting, tagged with the installed version name (null if unavailable). */
    val feedback: FeedbackClient = FeedbackClient(
        http,
        auth,
        "viadocu",
        runCatching {
            // runCatching turns a failed package lookup into null; versionName itself may also be
            // null.
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
        }.getOrNull(),
    )

    val trackRepo: TrackRepository = TrackRepository(locationDao, client, auth, scope)

    /**
     * Backfills the human-readable city/street for stored points. Runs on the
     * app-wide [scope] so a finished walk still gets its names.
     */
    private val geocoder: GeocodingEnricher = GeocodingEnricher(appContext, locationDao)

    /**
     * Theme store defaulting to `ManaTheme.WEGSPUR`; the persisted theme pass is
     * synced in the background.
     */
    val themeStore: ManaThemeStore = ManaThemeStore(appContext, "viadocu", ManaTheme.WEGSPUR.id)
    val themePass: ThemePassClient = ThemePassClient(http, auth)

    /**
     * Property initializers and this block run in declaration order, so this block must stay below
     * every property it uses; placed earlier, it would read them before they are assigned.
     */
    init {
        scope.launch { themeStore.syncThemePass(themePass) }
        // Whenever the session turns signed in, let the track repository pick up its backlog.
        scope.launch {
            // Repeated SignedIn emissions do not call onSignedIn again; only a change from not
            // signed in to signed in does.
            auth.status
                .map { it is AuthStatus.SignedIn }
                .distinctUntilChanged()
                .collect { signedIn -> if (signedIn) trackRepo.onSignedIn() }
        }
        // Name backfill on start.
        scope.launch { geocoder.enrich() }
        // Re-check whenever the number of unnamed stored points changes so a
        // freshly recorded point gets its name. Debounced to at most every 5s,
        // since recording writes fixes continuously.
        scope.launch {
            // Because debounce emits only after 5s without a new count, a count that keeps
            // changing delays enrich until it stays the same for 5s. A count that drops to zero
            // never triggers a run.
            trackRepo.points
                .map { rows -> rows.count { it.city == null } }
                .distinctUntilChanged()
                .debounce(5_000)
                .collect { unnamed -> if (unnamed > 0) geocoder.enrich() }
        }
    }

    companion object {
        const val API_URL = "https://api.tracks.example"
        /** JVM system property that points the API client at another server, e.g. a local one. */
        const val API_URL_PROPERTY = "viadocu.api.url"
        const val AUTH_URL = "https://auth.tracks.example"
    }
}
