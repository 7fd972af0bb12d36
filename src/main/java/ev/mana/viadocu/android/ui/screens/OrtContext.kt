package ev.mana.viadocu.android.ui.screens

import android.net.Uri

/**
 * Parsed `viadocu://ort?…` deep/app link from a mana-Beacon tap.
 *
 * Params are passed as separate query parameters: `Uri.getQueryParameter(key)`
 * already decodes any percent-encoding, so the Ort name arrives as plain
 * text without extra decoding here.
 */
data class OrtContext(
    /** mana-ort id from `mana_ort`, or null when the link only carried a name. */
    val manaOrt: String?,
    val name: String,
    val latitude: Double?,
    val longitude: Double?,
    /** `ort_kind` query parameter. */
    val kind: String?,
    /** `t` — time of the beacon tap, shown in the stamp note. */
    val tapTime: String?,
) {
    companion object {
        /**
         * Parses an incoming stamp link. Accepts both the app link
         * (`https://stamp.example/ort?…`) and the scheme fallback
         * (`viadocu://ort?…`). Returns null for any other link or when
         * `ort_name` is missing or blank.
         */
        fun from(uri: Uri?): OrtContext? {
            if (uri == null) return null
            // Trailing slashes are trimmed so `/ort/` also matches. The scheme is not checked, so
            // any scheme with this host and path counts as the app link.
            val isAppLink = uri.host == "stamp.example" && uri.path?.trimEnd('/') == "/ort"
            val isScheme = uri.scheme == "viadocu" && uri.host == "ort"
            if (!isAppLink && !isScheme) return null
            // A name made only of whitespace trims to empty and is rejected below, so
            // `ort_name=%20` yields null.
            val name = uri.getQueryParameter("ort_name")?.trim().orEmpty()
            if (name.isEmpty()) return null
            // A missing or non-numeric `lat`/`lng` becomes null instead of rejecting the whole
            // link.
            return OrtContext(
                manaOrt = uri.getQueryParameter("mana_ort"),
                name = name,
                latitude = uri.getQueryParameter("lat")?.toDoubleOrNull(),
                longitude = uri.getQueryParameter("lng")?.toDoubleOrNull(),
                kind = uri.getQueryParameter("ort_kind"),
                tapTime = uri.getQueryParameter("t"),
            )
        }
    }
}
