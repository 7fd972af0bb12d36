/*
 * Renders one country total, picked by index from the given list, as a full-width card whose
 * content CountryCardContent draws.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ev.mana.viadocu.android.domain.CityCountryStats

internal class CountriesListItemLambda(
    private val items: List<CityCountryStats.CountryTotal>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws here.
        val total = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            CountryCardContent(total)
        }
    }
}
