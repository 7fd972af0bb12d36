/*
 * Shows the diary as a Compose screen. It reads the recorded track points from the app container's
 * repository and converts them to recap points. From those it derives first-visit cells, a total
 * cell count, outings and per-day digests. It then shows either a list of outings grouped by day
 * or a month-by-month distance heatmap, switched by a segmented picker. Tapping an outing row
 * passes its id to onOpenOuting. In calendar mode, tapping a day that has a digest selects it and
 * lists that day's outings below all the months.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ev.mana.viadocu.android.ViadocuApp
import ev.mana.viadocu.android.data.toRecapPoint
import ev.mana.viadocu.android.domain.DayDigest
import ev.mana.viadocu.android.domain.DayDigestBuilder
import ev.mana.viadocu.android.domain.Outing
import ev.mana.viadocu.android.domain.OutingBuilder
import ev.mana.viadocu.android.domain.VisitedCells
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.toLocalDateTime

/**
 * The Tagebuch tab (Diary): the list of outings for browsing, plus a month grid
 * (distance heatmap) where tapping a day reveals that day's outings for drill-down. The data is
 * the derived [Outing]/[DayDigest] stream built from the recorded points.
 */
@Composable
fun DiaryScreen(onOpenOuting: (String) -> Unit) {
    val context = LocalContext.current
    // The application context is cast to ViadocuApp to reach the container; remember does this
    // lookup only once per composition.
    val container = remember { (context.applicationContext as ViadocuApp).container }
    // collectAsState recomposes the screen on every new emission of the points list, which
    // restarts the derivation chain below.
    val points by container.trackRepo.points.collectAsState()
    // The zone is captured once, so a later change of the system zone is not seen until this
    // composable leaves and re-enters composition.
    val zone = remember { TimeZone.currentSystemDefault() }
    // Every derived value below is keyed on points or recapPoints, so the builders run again only
    // when the recorded data changes, not on every recomposition such as a mode switch.
    val recapPoints = remember(points) { points.map { it.toRecapPoint() } }
    // firstVisited and totalCells are computed once and handed to both builders, so outings and
    // digests are derived from the same inputs.
    val firstVisited = remember(recapPoints) { VisitedCells.firstVisitByCell(recapPoints) }
    val totalCells = remember(recapPoints) { VisitedCells.totalCellCount(recapPoints) }
    val outings = remember(recapPoints) { OutingBuilder.build(recapPoints, firstVisited, totalCells, zone) }
    val digests = remember(recapPoints) { DayDigestBuilder.build(recapPoints, firstVisited, totalCells, zone) }
    // The mode is held with plain remember, so it falls back to LIST whenever this composable
    // leaves composition.
    var mode by remember { mutableStateOf(DiaryMode.LIST) }

    // Only outings decide the empty state; the early return also hides the mode picker, so the
    // calendar cannot be reached without at least one outing.
    if (outings.isEmpty()) {
        DiaryEmptyState()
        return
    }
    Column(Modifier.fillMaxSize()) {
        ModePicker(mode) { mode = it }
        when (mode) {
            DiaryMode.LIST -> OutingsList(outings, zone, onOpenOuting)
            DiaryMode.CALENDAR -> CalendarHeatmap(digests, outings, zone, onOpenOuting)
        }
    }
}

/**
 * Builds a two-segment toggle; itemShape(index, 2) must get each button's actual position so only
 * the outer corners of the row are rounded.
 */
@Composable
private fun ModePicker(mode: DiaryMode, onChange: (DiaryMode) -> Unit) {
    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(16.dp)) {
        SegmentedButton(
            selected = mode == DiaryMode.LIST,
            onClick = { onChange(DiaryMode.LIST) },
            shape = SegmentedButtonDefaults.itemShape(0, 2),
            icon = { Icon(Icons.Filled.List, contentDescription = null) },
        ) { Text("Liste") }
        SegmentedButton(
            selected = mode == DiaryMode.CALENDAR,
            onClick = { onChange(DiaryMode.CALENDAR) },
            shape = SegmentedButtonDefaults.itemShape(1, 2),
            icon = { Icon(Icons.Filled.CalendarMonth, contentDescription = null) },
        ) { Text("Kalender") }
    }
}

/**
 * Lists outings under one header per local start date, newest date first; within a day, outings
 * keep their input order because groupBy preserves encounter order.
 */
@Composable
private fun OutingsList(outings: List<Outing>, zone: TimeZone, onOpenOuting: (String) -> Unit) {
    val grouped = remember(outings) {
        outings
            .groupBy { it.start.toLocalDateTime(zone).date }
            .toSortedMap(reverseOrder())
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        grouped.forEach { (date, dayOutings) ->
            item(key = "h-$date") {
                Text(
                    daySectionLabel(date, zone),
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
                )
            }
            items(dayOutings, key = { it.id }) { outing ->
                OutingRow(outing, zone) { onOpenOuting(outing.id) }
            }
        }
    }
}

/**
 * One clickable card per outing, showing the formatted time range and summary; the whole card is
 * the tap target.
 */
@Composable
internal fun OutingRow(outing: Outing, zone: TimeZone, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 5.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(16.dp)) {
            Text(timeRange(outing, zone), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text(
                outingSummary(outing),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun CalendarHeatmap(
    digests: List<DayDigest>,
    outings: List<Outing>,
    zone: TimeZone,
    onOpenOuting: (String) -> Unit,
) {
    // associateBy keeps the last digest when two share a date, giving one lookup entry per
    // calendar day.
    val digestByDate = remember(digests) { digests.associateBy { it.date } }
    // The maximum is taken over all digests, so the color scale is shared by every month, not set
    // per month; it falls back to 0.0 when there are no digests.
    val maxDist = remember(digests) { digests.maxOfOrNull { it.recap.distanceMeters } ?: 0.0 }
    // Months encoded as year * 12 + (month - 1), newest first.
    val months = remember(digests) {
        // For example, March 2024 becomes 2024 * 12 + 2 = 24290, and MonthGrid gets back 24290 /
        // 12 = 2024 and 24290 % 12 + 1 = 3; distinct makes each value usable as a unique item key.
        digests.map { it.date.year * 12 + (it.date.monthNumber - 1) }.distinct().sortedDescending()
    }
    var selectedDate by remember { mutableStateOf<LocalDate?>(null) }
    // The theme color is read here because the LazyColumn builder lambda is not composable and
    // cannot read MaterialTheme itself.
    val tint = MaterialTheme.colorScheme.primary

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        items(months, key = { it }) { ym ->
            MonthGrid(ym / 12, ym % 12 + 1, digestByDate, maxDist, tint, selectedDate) { selectedDate = it }
            Spacer(Modifier.height(12.dp))
        }
        // Copying the delegated state into a local val allows the null check to smart-cast it.
        val date = selectedDate
        if (date != null) {
            // Matching uses the same local start date as the list view, so a day's cell and its
            // listed outings agree; the drill-down section appears after the last month.
            val dayOutings = outings.filter { it.start.toLocalDateTime(zone).date == date }
            item(key = "sel-$date") {
                Text(
                    daySectionLabel(date, zone),
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(top = 6.dp, bottom = 6.dp),
                )
            }
            // The "s-" prefix keeps these keys apart from the Int month keys and the "sel-" header
            // key.
            items(dayOutings, key = { "s-${it.id}" }) { outing ->
                OutingRow(outing, zone) { onOpenOuting(outing.id) }
            }
        }
    }
}

/** One month: a header, weekday labels and a 7-column grid with one cell per day (tinted by distance). */
@Composable
private fun MonthGrid(
    year: Int,
    month: Int,
    digests: Map<LocalDate, DayDigest>,
    maxDist: Double,
    tint: Color,
    selected: LocalDate?,
    onPick: (LocalDate) -> Unit,
) {
    val first = LocalDate(year, month, 1)
    val days = daysInMonth(year, month)
    // isoDayNumber runs from Monday = 1 to Sunday = 7, so this gives the count of blank leading
    // cells: 0 for a Monday start and 6 for a Sunday start.
    val startsOnWeekday = first.dayOfWeek.isoDayNumber - 1

    Text(
        "${monthName(month)} $year",
        Modifier.padding(bottom = 8.dp),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium,
    )
    Row(Modifier.fillMaxWidth()) {
        listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So").forEach {
            Text(it, Modifier.weight(1f), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
    }
    Spacer(Modifier.height(4.dp))
    // This is a ceiling division: a 31-day month starting on Sunday needs (6 + 31 + 6) / 7 = 6
    // rows, while a 28-day February starting on Monday needs 34 / 7 = 4.
    val rows = (startsOnWeekday + days + 6) / 7
    for (row in 0 until rows) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            for (col in 0 until 7) {
                // With a Sunday start (offset 6), row 0 gives dom -5 to 0 for columns 0 to 5 and 1
                // for column 6.
                val dom = row * 7 + col - startsOnWeekday + 1
                Box(Modifier.weight(1f).aspectRatio(1f).padding(vertical = 2.dp)) {
                    // Out-of-month cells still take their weighted slot, so the columns stay
                    // aligned under the weekday labels.
                    if (dom !in 1..days) return@Box
                    val date = LocalDate(year, month, dom)
                    val digest = digests[date]
                    // Distance is mapped linearly onto 0.25..1.0: 3 km against a 12 km maximum
                    // gives 0.25 * 0.75 + 0.25 = 0.4375. Days without a digest get 0.0, and so do
                    // all days when maxDist is 0, which leaves even recorded days with a fully
                    // transparent tint.
                    val intensity = if (digest != null && maxDist > 0) (digest.recap.distanceMeters / maxDist * 0.75 + 0.25).coerceIn(0.25, 1.0) else 0.0
                    val bg = if (digest != null) tint.copy(alpha = intensity.toFloat()) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                    // The border is added after clip and background, so it is drawn on top with
                    // the same rounded shape, and only on the selected date.
                    val selBorder = if (date == selected) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp)) else Modifier
                    Box(
                        Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(6.dp))
                            .background(bg)
                            .then(selBorder)
                            .clickable(enabled = digest != null) { onPick(date) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "$dom",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (intensity > 0.6) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shown by DiaryScreen in place of the picker and both views whenever the outing list is empty.
 */
@Composable
private fun DiaryEmptyState() {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.Book, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(10.dp))
        Text("Noch keine Ausfl\u00fcge im Tagebuch.", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text(
            "Sobald du eine Strecke aufzeichnest, erscheint sie hier \u2014 mit R\u00fcckblick und Karte.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
