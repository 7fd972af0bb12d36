package ev.mana.viadocu.android

import android.app.Application
import ev.mana.viadocu.android.di.AppContainer
import ev.mana.viadocu.android.work.SyncWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration

/**
 * Einstiegspunkt: konfiguriert osmdroid, hält den Container und bootet
 * einmalig den Auth-Client.
 */
class ViadocuApp : Application(), androidx.work.Configuration.Provider {

    lateinit var container: AppContainer
        private set

    /**
     * SupervisorJob keeps one failing child from cancelling the other jobs in this scope.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", MODE_PRIVATE))
        // osmdroid sends this as the User-Agent of its tile requests.
        Configuration.getInstance().userAgentValue = packageName

        container = AppContainer(this, appScope)

        // Not awaited: onCreate returns while bootstrap runs.
        appScope.launch { container.auth.bootstrap() }

        // Hintergrund-Sync einplanen.
        SyncWorker.schedule(this)
    }

    /** WorkManager startet bei Bedarf mit dieser Konfiguration (kein Start-Provider im Manifest). */
    override val workManagerConfiguration: androidx.work.Configuration
        get() = androidx.work.Configuration.Builder().build()
}
