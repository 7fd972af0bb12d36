package ev.mana.viadocu.android.ui.screens

import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory

/** Base map style: a display label and the osmdroid tile source it uses. */
internal enum class MapStyle(val label: String, val source: ITileSource) {
    /**
     * Each entry pairs a user-facing label with a predefined osmdroid tile source.
     */
    STANDARD("Standard", TileSourceFactory.MAPNIK),
    TOPO("Topografie", TileSourceFactory.OpenTopo),
}
