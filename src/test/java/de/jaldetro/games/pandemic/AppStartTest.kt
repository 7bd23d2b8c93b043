/*
 * Launches the app under Robolectric and checks that it reaches StartActivity with the version
 * text shown. It then lays out and draws the start screen into a bitmap and writes that bitmap as
 * a PNG under target. With GraphicsMode NATIVE, Robolectric draws real pixels, so the file shows
 * the screen.
 */
package de.jaldetro.games.pandemic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import de.jaldetro.games.pandemic.TestSupport.launch
import de.jaldetro.games.pandemic.TestSupport.texts
import de.jaldetro.games.pandemic.ui.StartActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /** The app's start: launcher, billing answer, start screen; prints its texts and writes its PNG. */
    @Test
    fun startReachesTheStartScreen() {
        val start = launch()
        assertTrue(start is StartActivity)
        val root = start.window.decorView
        val shown = texts(root)
        println("Start screen: " + shown.joinToString(" | "))
        assertTrue(shown.contains("V1.9.1B84"))

        // The window can still be 0 by 0 here, so the size is forced to at least 480 by 800;
        // without this, createBitmap would be called with a zero size and throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width.coerceAtLeast(480), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height.coerceAtLeast(800), View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs returns false when target already exists, which is harmless because the file is
        // written either way.
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start screen PNG: " + File("target/start-screen.png").absolutePath)
    }
}
