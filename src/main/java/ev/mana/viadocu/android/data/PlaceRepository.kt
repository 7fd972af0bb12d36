package ev.mana.viadocu.android.data

import org.osmdroid.util.GeoPoint

/** The user's places on the API: the list, and a new place at a map point. */
class PlaceRepository(private val client: ViadocuClient) {

    suspend fun list(): List<Place> = client.listPlaces()

    /** Legt an [point] einen Ort "Neuer Ort" mit Standard-Radius an. */
    suspend fun addAt(point: GeoPoint): Place =
        client.createPlace(PlaceCreate("Neuer Ort", point.latitude, point.longitude))
}
