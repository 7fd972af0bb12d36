// Stand-in for the Viadocu API server (not available here): a small in-memory server on the JDK's
// HttpServer that answers exactly the calls the app makes. Data is kept per bearer token; a
// request without one gets 401. Runs in-process, for the tests and for the start command.
package ev.mana.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class ApiStandInServer(port: Int = 0) {

    /** One user's data: locations by client_id, places by id. */
    private class Account {
        val locations = LinkedHashMap<String, JsonObject>()
        val places = LinkedHashMap<String, JsonObject>()
    }

    private class HttpError(val status: Int, message: String) : Exception(message)

    private val accounts = HashMap<String, Account>()
    private val feedback = ArrayList<JsonObject>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): ApiStandInServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Feedback bodies received so far (app, version, message). */
    fun feedback(): List<JsonObject> = synchronized(this) { feedback.toList() }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val text = exchange.requestBody.readBytes().decodeToString()
            val json = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            // Feedback is welcome signed out too; everything else needs a token.
            val path = exchange.requestURI.path
            if (exchange.requestMethod == "POST" && path == "/api/v1/feedback") {
                synchronized(this) { feedback += json }
                200 to buildJsonObject { put("received", true) }
            } else {
                if (token.isNullOrEmpty() || token == "null") throw HttpError(401, "not signed in")
                synchronized(this) {
                    val account = accounts.getOrPut(token) { Account() }
                    200 to route(exchange.requestMethod, path, query(exchange), json, account)
                }
            }
        } catch (e: HttpError) {
            e.status to buildJsonObject { put("detail", e.message) }
        } catch (e: Exception) {
            400 to buildJsonObject { put("detail", e.message ?: e.toString()) }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, body: JsonObject, a: Account): JsonElement {
        val placeId = path.removePrefix("/api/v1/places/").takeIf { path.startsWith("/api/v1/places/") }
        return when {
            method == "POST" && path == "/api/v1/locations/sync" -> sync(body, a)
            method == "GET" && path == "/api/v1/locations" -> locations(q, a)
            method == "GET" && path == "/api/v1/places" -> {
                val archived = q["archived"] == "true"
                list(a.places.values.filter { archived || it.bool("archived") != true })
            }
            method == "POST" && path == "/api/v1/places" -> createPlace(body, a)
            method == "PATCH" && placeId != null -> {
                val place = a.places[placeId] ?: throw HttpError(404, "place not found")
                JsonObject(place + body.filterKeys { it != "id" }).also { a.places[placeId] = it }
            }
            method == "DELETE" && placeId != null -> {
                val place = a.places[placeId] ?: throw HttpError(404, "place not found")
                a.places[placeId] = JsonObject(place + ("archived" to JsonPrimitive(true)))
                buildJsonObject { put("archived", true) }
            }
            method == "GET" && path == "/api/v1/stats" -> stats(a)
            else -> throw HttpError(404, "no route for $method $path")
        }
    }

    /** Stores new rows; a client_id already stored counts as a duplicate. Invalid rows fail the batch. */
    private fun sync(body: JsonObject, a: Account): JsonElement {
        val items = body["items"]?.jsonArray ?: throw HttpError(422, "items missing")
        for (item in items) {
            val row = item.jsonObject
            val lat = row.num("latitude") ?: throw HttpError(422, "latitude missing")
            val lng = row.num("longitude") ?: throw HttpError(422, "longitude missing")
            if (lat !in -90.0..90.0 || lng !in -180.0..180.0) throw HttpError(422, "coordinates out of range")
            if (row.str("client_id").isNullOrEmpty()) throw HttpError(422, "client_id missing")
            Instant.parse(row.str("recorded_at") ?: throw HttpError(422, "recorded_at missing"))
        }
        var accepted = 0
        for (item in items) {
            val row = item.jsonObject
            val id = row.str("client_id")!!
            if (id in a.locations) continue
            a.locations[id] = row
            accepted++
        }
        return buildJsonObject {
            put("accepted", accepted)
            put("duplicates", items.size - accepted)
            put("total", a.locations.size)
        }
    }

    /** Newest first; from inclusive, to exclusive; id is the client_id. */
    private fun locations(q: Map<String, String>, a: Account): JsonElement {
        val limit = q["limit"]?.toInt() ?: 1000
        val from = q["from"]?.let(Instant::parse)
        val to = q["to"]?.let(Instant::parse)
        val rows = a.locations.values
            .map { it to Instant.parse(it.str("recorded_at")) }
            .filter { (_, at) -> (from == null || at >= from) && (to == null || at < to) }
            .sortedByDescending { it.second }
            .take(limit)
            .map { (row, _) -> JsonObject(row + ("id" to row.getValue("client_id"))) }
        return list(rows)
    }

    private fun createPlace(body: JsonObject, a: Account): JsonElement {
        val name = body.str("name")?.takeIf { it.isNotBlank() } ?: throw HttpError(422, "name missing")
        body.num("latitude") ?: throw HttpError(422, "latitude missing")
        body.num("longitude") ?: throw HttpError(422, "longitude missing")
        val id = UUID.randomUUID().toString()
        val place = JsonObject(
            mapOf("radius_m" to JsonPrimitive(100)) + body + mapOf("id" to JsonPrimitive(id), "name" to JsonPrimitive(name)),
        )
        a.places[id] = place
        return place
    }

    private fun stats(a: Account): JsonElement {
        val rows = a.locations.values.sortedBy { Instant.parse(it.str("recorded_at")) }
        var meters = 0.0
        rows.zipWithNext { p, n -> meters += haversine(p.num("latitude")!!, p.num("longitude")!!, n.num("latitude")!!, n.num("longitude")!!) }
        val times = rows.map { Instant.parse(it.str("recorded_at")) }
        return buildJsonObject {
            put("point_count", rows.size)
            put("distance_m", meters)
            put("distance_km", meters / 1000)
            put("days_active", times.map { it.atZone(ZoneOffset.UTC).toLocalDate() }.distinct().size)
            put("first_at", times.firstOrNull()?.toString())
            put("last_at", times.lastOrNull()?.toString())
            put("cities_visited", rows.mapNotNull { it.str("city") }.distinct().size)
            put("places_count", a.places.values.count { it.bool("archived") != true })
        }
    }

    private fun list(items: List<JsonObject>) = buildJsonObject {
        put("items", JsonArray(items))
        put("count", items.size)
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull
    private fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

    private fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = Math.PI / 180
        val h = sin((lat2 - lat1) * r / 2).let { it * it } +
            cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).let { it * it }
        return 2 * 6_371_000.0 * atan2(sqrt(h), sqrt(1 - h))
    }
}
