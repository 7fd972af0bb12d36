package ev.mana.viadocu.android

/** Schlüssel der Texte außerhalb des UI-Katalogs. */
enum class Tk { ConfirmDone }

/** Texte zu [Tk]-Schlüsseln. */
object Strings {
    fun get(key: Tk): String = when (key) {
        Tk.ConfirmDone -> "Dein Konto ist bestätigt. Du kannst dich jetzt anmelden."
    }
}
