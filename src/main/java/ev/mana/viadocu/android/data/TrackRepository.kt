package ev.mana.viadocu.android.data

import ev.mana.viadocu.android.data.db.LocationEntity
import ev.mana.viadocu.android.domain.RecapPoint

import kotlinx.datetime.Instant

/** Map into the recap-point shape. */
fun LocationEntity.toRecapPoint(): RecapPoint =
    RecapPoint(latitude, longitude, Instant.fromEpochMilliseconds(recordedAtEpochMs))
