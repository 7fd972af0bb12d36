// Stand-in for the maker's library ev.mana.core.services (not available here): sends feedback to
// the services server named by the system property "mana.services.url" (the API stand-in).
package ev.mana.core.services

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable

class FeedbackClient(
    private val http: HttpClient,
    private val auth: AuthClient,
    private val app: String,
    private val version: String?,
) {
    @Serializable
    private data class Feedback(val app: String, val version: String?, val message: String)

    /** Sends [message]; throws when the server does not accept it. */
    suspend fun send(message: String) {
        val base = System.getProperty(URL_PROPERTY) ?: DEFAULT_URL
        val resp = http.post("${base.trimEnd('/')}/api/v1/feedback") {
            contentType(ContentType.Application.Json)
            auth.freshAccessToken()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            setBody(Feedback(app, version, message))
        }
        if (!resp.status.isSuccess()) throw RuntimeException("Feedback HTTP ${resp.status.value}")
    }

    companion object {
        const val URL_PROPERTY = "mana.services.url"
        const val DEFAULT_URL = "https://services.mana.example"
    }
}
