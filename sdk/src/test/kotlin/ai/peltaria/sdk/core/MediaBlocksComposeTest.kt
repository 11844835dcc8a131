package ai.peltaria.sdk.core

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaBlocksComposeTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val folder = TemporaryFolder()

    /**
     * A node counts as a loaded image when its semantics role is Image.
     */
    private val isImage = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)

    /**
     * Writes a 4×4 PNG and returns its file URI; newFile uses a fixed name and fails if the file
     * already exists, so each test can call this only once.
     */
    private fun pngUrl(): String {
        val file = folder.newFile("thumb.png")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.toURI().toString()
    }

    @Test
    fun networkImageLoadsAFileUrlAndLeavesAFailedOneEmpty() {
        val url = pngUrl()
        compose.setContent {
            NetworkImage(url, fallbackDescription = "loaded")
            NetworkImage(File(folder.root, "missing.png").toURI().toString(), fallbackDescription = "missing")
        }
        // Loading is asynchronous, so the test waits up to 5 seconds for the loaded node.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("loaded") and isImage).fetchSemanticsNodes().isNotEmpty() }
        // The missing file still leaves a node with its description, but that node has no Image
        // role.
        compose.onNodeWithContentDescription("missing").assert(!isImage)
    }

    @Test
    fun videoBlockPlaysAFileUrlPausesOnTapAndGoesAway() {
        val thumbnail = pngUrl()
        var shown by mutableStateOf(true)
        compose.setContent {
            if (shown) {
                // clip.mp4 is never written; the test checks the tap controls, not actual
                // playback.
                VideoBlockView(VideoBlock(File(folder.root, "clip.mp4").toURI().toString(), thumbnail, 160f, 8f, controls = true, loop_video = true))
            }
        }
        // After one tap a Play icon appears in the unmerged tree; the second tap removes it.
        compose.onNode(hasClickAction()).performClick()
        compose.onNodeWithContentDescription("Play", useUnmergedTree = true).assertExists()
        compose.onNode(hasClickAction()).performClick()
        compose.onNodeWithContentDescription("Play", useUnmergedTree = true).assertDoesNotExist()
        // Removes the block from composition; waitForIdle lets its disposal run inside the test.
        shown = false
        compose.waitForIdle()
    }
}
