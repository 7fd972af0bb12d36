/*
 * Links TrackWidget to the shared Glance receiver base by passing it an instance.
 */
package ev.mana.viadocu.android.widget

import ev.mana.widget.ManaGlanceWidgetReceiver

class TrackWidgetReceiver : ManaGlanceWidgetReceiver(TrackWidget())
