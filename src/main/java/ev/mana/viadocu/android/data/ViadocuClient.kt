/*
 * Wraps the Viadocu REST API for locations, places and statistics over a Ktor HttpClient. Each
 * method joins the trimmed base URL with a fixed path, adds a bearer token through authed() inside
 * the request block, then hands the response to ensureOk before decoding the JSON body. List
 * endpoints decode a wrapper object and return only its items. deleteLocation checks the status
 * itself so that 404 also counts as success.
 */
package ev.mana.viadocu.android.data

import ev.mana.core.auth.AuthClient

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * HTTP-Client gegen den Viadocu-API-Backend.
 *
 * Auth: jeder Call traegt einen frischen Access-Token aus [AuthClient] (siehe [authed]).
 */
class ViadocuClient(
    private val http: HttpClient,
    apiBaseUrl: String,
    private val auth: AuthClient,
) {
    /**
     * trimEnd removes every trailing slash, so a base ending in "//" loses both and each joined
     * path has exactly one separator before "/api/v1".
     */
    private val base = apiBaseUrl.trimEnd('/')

    /** POST /api/v1/locations/sync. */
    suspend fun syncLocations(items: List<LocationSyncItem>): LocationSyncResponse {
        val resp = http.post("$base/api/v1/locations/sync") {
            contentType(ContentType.Application.Json)
            authed()
            setBody(LocationSyncRequest(items))
        }
        // Checking the status before body() makes a non-2xx reply throw with its status code and
        // body text, rather than failing later while decoding JSON.
        ensureOk(resp)
        return resp.body<LocationSyncResponse>()
    }

    /**
     * GET /api/v1/locations
     *
     * @param from untere Zeitgrenze, wird URL-kodiert angehaengt
     * @param to   obere Zeitgrenze, wird URL-kodiert angehaengt
     * @param limit maximale Anzahl Eintraege
     */
    suspend fun fetchLocations(
        from: String? = null,
        to: String? = null,
        limit: Int = 1000,
    ): List<LocationResponse> {
        // limit is always first, so the optional parameters can be appended with a leading "&".
        // For example, limit 50 with only from set gives "limit=50&from=<encoded>". Encoding keeps
        // characters such as '+' or ':' in time values from changing the query.
        val query = buildString {
            append("limit=$limit")
            if (from != null) append("&from=${from.encodeURLParameter()}")
            if (to != null) append("&to=${to.encodeURLParameter()}")
        }
        val resp = http.get("$base/api/v1/locations?$query") {
            header(HttpHeaders.Accept, "application/json")
            authed()
        }
        ensureOk(resp)
        // The server wraps the list in an object, and only its items are returned.
        return resp.body<LocationListResponse>().items
    }

    /** DELETE /api/v1/locations/{id}. 2xx/404 = done, sonst Exception. */
    suspend fun deleteLocation(id: String) {
        val resp = http.delete("$base/api/v1/locations/$id") {
            authed()
        }
        // A 404 is treated as already deleted, so repeating a delete does not throw. Other
        // failures throw without reading the response body, unlike ensureOk.
        when (resp.status.value) {
            in 200..299, 404 -> {}
            else -> throw RuntimeException("Viadocu-API HTTP ${resp.status.value}: löschen fehlgeschlagen")
        }
    }

    // ── Places ──

    /** GET /api/v1/places?archived=... — Orte des Users. */
    suspend fun listPlaces(includeArchived: Boolean = false): List<Place> {
        // false sends no query string at all, so archived=false is never sent explicitly.
        val q = if (includeArchived) "?archived=true" else ""
        val resp = http.get("$base/api/v1/places$q") {
            header(HttpHeaders.Accept, "application/json")
            authed()
        }
        ensureOk(resp)
        return resp.body<PlacesResponse>().items
    }

    /** POST /api/v1/places — neuen Ort anlegen. */
    suspend fun createPlace(place: PlaceCreate): Place {
        val resp = http.post("$base/api/v1/places") {
            contentType(ContentType.Application.Json)
            authed()
            setBody(place)
        }
        ensureOk(resp)
        return resp.body<Place>()
    }

    /** PATCH /api/v1/places/{id} — bearbeiten; im Body stehen nur die zu aendernden Felder. */
    suspend fun updatePlace(id: String, update: PlaceUpdate): Place {
        // Only non-null fields are written, so null means "leave unchanged" and this method cannot
        // set a field to null. An update with only name set sends {"name": ...}. radiusM goes out
        // under the key "radius_m".
        val patch = buildJsonObject {
            update.name?.let { put("name", JsonPrimitive(it)) }
            update.latitude?.let { put("latitude", JsonPrimitive(it)) }
            update.longitude?.let { put("longitude", JsonPrimitive(it)) }
            update.radiusM?.let { put("radius_m", JsonPrimitive(it)) }
            update.address?.let { put("address", JsonPrimitive(it)) }
            update.notes?.let { put("notes", JsonPrimitive(it)) }
            update.icon?.let { put("icon", JsonPrimitive(it)) }
        }
        val resp = http.patch("$base/api/v1/places/$id") {
            contentType(ContentType.Application.Json)
            authed()
            setBody(patch)
        }
        ensureOk(resp)
        return resp.body<Place>()
    }

    /** DELETE /api/v1/places/{id} — Ort archivieren. */
    suspend fun archivePlace(id: String) {
        // This goes through ensureOk, so unlike deleteLocation a 404 here throws.
        val resp = http.delete("$base/api/v1/places/$id") {
            authed()
        }
        ensureOk(resp)
    }

    // ── Statistics ──

    /** GET /api/v1/stats — Kennzahlen des Users. */
    suspend fun fetchStats(): StatsResponse {
        val resp = http.get("$base/api/v1/stats") {
            header(HttpHeaders.Accept, "application/json")
            authed()
        }
        ensureOk(resp)
        return resp.body<StatsResponse>()
    }

    /** GET /api/v1/cities/visited — besuchte Städte des Users. */
    suspend fun fetchCitiesVisited(): List<CityVisitResponse> {
        val resp = http.get("$base/api/v1/cities/visited") {
            header(HttpHeaders.Accept, "application/json")
            authed()
        }
        ensureOk(resp)
        return resp.body<CityVisitListResponse>().items
    }

    // ── helpers ──

    private suspend fun HttpRequestBuilder.authed() {
        // This runs while each request is being built, so every call suspends for a token from
        // AuthClient. An exception there stops the request before anything is sent.
        val tok = auth.freshAccessToken()
        header(HttpHeaders.Authorization, "Bearer $tok")
    }

    private suspend fun ensureOk(resp: HttpResponse) {
        // Any status outside 200..299 throws. The body is read as text and cut to 160 characters,
        // so a large error page cannot bloat the exception message.
        if (resp.status.value !in 200..299) {
            throw RuntimeException(
                "Viadocu-API HTTP ${resp.status.value}: ${resp.bodyAsText().take(160)}"
            )
        }
    }
}
