/*
 * Declares the version-1 Room database holding the locations table and exposing its LocationDao.
 */
package ev.mana.viadocu.android.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [LocationEntity::class], version = 1, exportSchema = false)
abstract class ViadocuDatabase : RoomDatabase() {
    abstract fun locations(): LocationDao
}
