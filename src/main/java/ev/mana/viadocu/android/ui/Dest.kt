/*
 * Lists the three navigation destinations, each pairing a route string with a label from
 * ViadocuStrings and a Material icon.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Place
import androidx.compose.ui.graphics.vector.ImageVector

import ev.mana.viadocu.android.i18n.ViadocuStrings

enum class Dest(val route: String, val label: String, val icon: ImageVector) {
    /**
     * MAP uses the Home icon, not a map icon.
     */
    MAP("map", ViadocuStrings.navMap, Icons.Filled.Home),
    DIARY("diary", ViadocuStrings.tabDiary, Icons.Filled.Book),
    PLACES("places", ViadocuStrings.navPlaces, Icons.Filled.Place),
}
