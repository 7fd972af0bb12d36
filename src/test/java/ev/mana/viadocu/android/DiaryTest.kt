package ev.mana.viadocu.android

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import ev.mana.core.time.ManaDate
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toInstant
import kotlinx.datetime.todayIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp") // the day below the month grid lies beyond a small default screen
class DiaryTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val zone = TimeZone.currentSystemDefault()
    private val today = Clock.System.todayIn(zone)
    private val earlier = today.minus(DatePeriod(days = 3))
    private val yesterday = today.minus(DatePeriod(days = 1))

    private fun at(date: kotlinx.datetime.LocalDate, hour: Int) =
        LocalDateTime(date.year, date.monthNumber, date.dayOfMonth, hour, 0).toInstant(zone).toEpochMilliseconds()

    @Test
    fun diaryListsOutingsByDayAndTheCalendarOpensADayAndItsOuting() {
        store(walk(at(earlier, 10)) + walk(at(yesterday, 15)))
        compose.launchMain()
        compose.onNodeWithText("Tagebuch").performClick()
        compose.onNodeWithText("Gestern").assertExists()
        compose.onNodeWithText("15:00 – 15:09").assertExists()
        compose.onNodeWithText(ManaDate.weekdayDate(earlier)).assertExists()
        compose.onNodeWithText("10:00 – 10:09").assertExists()

        compose.onNodeWithText("Kalender").performClick()
        compose.onNodeWithText("${ManaDate.monthName(earlier.monthNumber)} ${earlier.year}").assertExists()
        compose.onNode(hasText("${earlier.dayOfMonth}") and hasClickAction() and isEnabled()).performClick()
        compose.onNodeWithText(ManaDate.weekdayDate(earlier)).assertExists()

        // the day's outing opens its detail: time range, recap and map
        compose.onNodeWithText("10:00 – 10:09").performClick()
        compose.onNodeWithText("Dauer").assertExists()
        compose.onNodeWithText("9 min").assertExists()
        compose.onNodeWithText("Punkte").assertExists()
    }
}
