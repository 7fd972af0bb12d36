package ev.mana.viadocu.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp") // the onboarding's button lies below a small default screen
class AppStartTest : AppTest() {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstStartShowsOnboardingThenTheRootWithThreeTabs() {
        compose.onNodeWithText("Dein Weg gehört dir").assertExists()
        compose.onNodeWithText("Weiter").performClick()
        compose.onNodeWithText("Gehen, sehen, sammeln").assertExists()
        compose.onNodeWithText("Los geht's").performClick()
        compose.onNodeWithText("Tagebuch").assertExists()
        compose.onNodeWithText("Orte").assertExists()
        compose.onNodeWithText("Tracking starten").assertExists()
        // finished once, the onboarding stays done
        assertTrue(ev.mana.viadocu.android.ui.onboarding.onboardingSeen(app))
    }

    @Test
    fun bootSchedulesTheBackgroundSync() {
        val infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("viadocu-sync").get()
        assertEquals(1, infos.size)
        assertEquals(WorkInfo.State.ENQUEUED, infos.single().state)
    }
}
