// The start of the app in Robolectric (the host), not a test of the app and not part of the normal
// test run: starts the API server stand-in on this machine, points the app's API setting at it,
// launches the real ViadocuApp and MainActivity (with -Dstart.uri=… as a deep link), waits for it
// to settle and saves a PNG screenshot of every window, printing its path.
package ev.mana.viadocu.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import ev.mana.core.services.FeedbackClient
import ev.mana.server.ApiStandInServer
import ev.mana.viadocu.android.MainActivity
import ev.mana.viadocu.android.di.AppContainer
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            val server = ApiStandInServer().start()
            System.setProperty(AppContainer.API_URL_PROPERTY, server.url)
            System.setProperty(FeedbackClient.URL_PROPERTY, server.url)
            println("API server stand-in: ${server.url}")
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("start.uri")?.takeIf { it.isNotBlank() }?.let {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it))
        }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            Thread.sleep(1500)
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                for (view in windowViews()) {
                    // Robolectric places every window at 0,0: dialogs are drawn centred, as on a device
                    canvas.save()
                    canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
                    view.draw(canvas)
                    canvas.restore()
                }
                val file = File("target/start/screen.png").absoluteFile
                file.parentFile!!.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: $file")
            }
        }
    }

    /** Root views of all windows (activity, dialogs, sheets), bottom first. */
    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).toList()
    }
}
