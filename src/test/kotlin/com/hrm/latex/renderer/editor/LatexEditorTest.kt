/*
 * Drives LatexEditor through its text input, taps and direct EditorState calls, then checks both
 * the state and the drawn pixels. The editor is given a red cursor and a green selection and draws
 * the formula in black, so each is found by exact colour in a capture of the root. Positions come
 * from the state's layoutMap, shifted by contentStart, so taps and pixel checks line up with where
 * a character is laid out.
 */
package com.hrm.latex.renderer.editor

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.model.LatexConfig
import com.hrm.latex.renderer.pixels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs

@OptIn(ExperimentalTestApi::class, ExperimentalComposeUiApi::class)
class LatexEditorTest {
    private fun ComposeUiTest.editor(text: String): EditorState {
        // The state is captured from inside the composition. waitForIdle makes sure setContent has
        // run and assigned it before it is returned.
        lateinit var state: EditorState
        setContent {
            state = rememberEditorState(text)
            LatexEditor(state, config = LatexConfig(fontSize = 40.sp), cursorColor = Color.Red, selectionColor = Color.Green)
        }
        waitForIdle()
        return state
    }

    /**
     * Input goes to the node that accepts set-text actions, the editor's text field, as if typed.
     */
    private fun ComposeUiTest.type(text: String) = onNode(hasSetTextAction()).performTextInput(text)

    /**
     * Returns the x column of each pixel of exactly this colour, taken as the row-major index
     * modulo the image width.
     */
    private fun ComposeUiTest.inkOf(color: Color) = onRoot().captureToImage().let { image ->
        image.pixels().withIndex().filter { it.value == color }.map { it.index % image.width }
    }

    /** Where the content starts in the root: the editor box's padding and the canvas's. */
    private fun ComposeUiTest.contentStart() = with(density) { 8.dp.toPx() }

    @Test
    fun typingChangesTheTextTheDocumentAndTheDrawing() = runComposeUiTest {
        val state = editor("a+b")
        val before = inkOf(Color.Black)
        type("c")
        assertEquals("a+bc", state.text)
        assertEquals(listOf("a", "+", "b", "c"), state.document.children.map { (it as LatexNode.Text).text })
        assertNotEquals(before, inkOf(Color.Black))
    }

    @Test
    fun aTapPutsTheBlinkingCursorBeforeTheTappedCharacter() = runComposeUiTest {
        val state = editor("a+b")
        // layoutMap holds each laid-out node with its position relative to the content; b is the
        // one Text node that reads b.
        val b = state.layoutMap.entries.single { (it.node as? LatexNode.Text)?.text == "b" }
        val start = contentStart()
        // Stopping auto-advance holds the cursor blink so it can be sampled at set times.
        mainClock.autoAdvance = false
        // The tap lands 2px inside b's left edge at half its height, so the cursor goes before b,
        // at offset 2 in a+b.
        onRoot().performTouchInput { click(Offset(start + b.relX + 2f, start + b.relY + b.height / 2)) }
        mainClock.advanceTimeBy(100)
        assertEquals(2, state.cursorOffset)
        val caret = inkOf(Color.Red)
        // Every red pixel must lie within 2px of b's left edge, so the caret is drawn where the
        // offset says.
        assertTrue(caret.isNotEmpty() && caret.all { abs(it - (start + b.relX)) <= 2f })
        // By 630ms after the tap, the blink has hidden the caret.
        mainClock.advanceTimeBy(530)
        assertTrue(inkOf(Color.Red).isEmpty())
    }

    @Test
    fun enterJumpsToTheNextSlotAndIsDroppedWhereThereIsNone() = runComposeUiTest {
        val state = editor("\\frac{}{}")
        // In \frac{}{} the slots sit at offsets 6 and 8, between each pair of braces. Enter moves
        // the cursor from 0 to 6, then to 8, and since no slot follows 8 it is dropped there.
        runOnIdle { state.moveCursorTo(0) }
        type("\n")
        assertEquals(6, state.cursorOffset)
        type("\n")
        assertEquals(8, state.cursorOffset)
        type("\n")
        assertEquals("\\frac{}{}" to 8, state.text to state.cursorOffset)
        // Typing x, newline, y at 8 inserts x, drops the newline because no slot follows, then
        // inserts y, which leaves the cursor at 10.
        type("x\ny")
        assertEquals("\\frac{}{xy}" to 10, state.text to state.cursorOffset)
        // Offset 11 is past the final brace and outside any slot, so Enter is dropped there too.
        runOnIdle { state.moveCursorTo(11) }
        type("\n")
        assertEquals("\\frac{}{xy}" to 11, state.text to state.cursorOffset)
    }

    @Test
    fun aSourceThatDoesNotParseKeepsTheLastDrawingAndDrawsNoCursor() = runComposeUiTest {
        val state = editor("a")
        val document = state.document
        val drawing = inkOf(Color.Black)
        // a^ lacks a superscript, so the parse fails. The document and the black ink stay as they
        // were, and no red caret is drawn.
        type("^")
        assertFalse(state.parseSuccess)
        assertEquals(document, state.document)
        assertEquals(drawing, inkOf(Color.Black))
        assertTrue(inkOf(Color.Red).isEmpty())
    }

    @Test
    fun aSelectionIsHighlightedOverTheCharactersItCovers() = runComposeUiTest {
        val state = editor("ab")
        assertTrue(inkOf(Color.Green).isEmpty())
        // The range 1..1 covers just b, and its highlight must not start more than 1px left of b.
        state.selection = 1..1
        val b = state.layoutMap.entries.single { (it.node as LatexNode.Text).text == "b" }
        val highlight = inkOf(Color.Green)
        assertTrue(highlight.isNotEmpty() && highlight.all { it >= contentStart() + b.relX - 1 })
    }
}
