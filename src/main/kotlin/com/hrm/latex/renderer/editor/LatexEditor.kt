/*
 * Builds a LaTeX editor in Compose: an input field takes the keystrokes, and a canvas draws the
 * parsed formula with its own cursor and selection on top. Typed text goes through
 * `EditorState.updateText`, and cursor moves go through `moveCursorTo`. A tap is turned into a
 * source offset by `CursorCalculator` using `editorState.layoutMap`, shifted by the padding that
 * the canvas reports in `EditorRenderInfo`. That render info starts out null and is filled in by
 * the canvas callback. Until it arrives, taps and the overlay draw nothing. The field is rebuilt
 * from the editor state after each change, so the state stays the single source of text and
 * cursor.
 */
package com.hrm.latex.renderer.editor

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.hrm.latex.parser.model.SourceRange
import com.hrm.latex.renderer.EditorRenderInfo
import com.hrm.latex.renderer.LatexEditorCanvas
import com.hrm.latex.renderer.model.LatexConfig

import kotlinx.coroutines.delay

@ExperimentalComposeUiApi
@Composable
fun LatexEditor(
    editorState: EditorState,
    modifier: Modifier = Modifier,
    config: LatexConfig = LatexConfig(),
    isDarkTheme: Boolean = false,
    cursorColor: Color = MaterialTheme.colorScheme.primary,
    selectionColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f),
    showSourceText: Boolean = false,
) {
    val focusRequester = remember { FocusRequester() }
    val density = LocalDensity.current
    // Stays null until `LatexEditorCanvas` calls `onRenderInfoReady`. Both the tap handler and the
    // overlay return early while it is null.
    var renderInfo by remember { mutableStateOf<EditorRenderInfo?>(null) }

    var isFocused by remember { mutableStateOf(false) }

    var cursorVisible by remember { mutableStateOf(false) }
    // Keyed on focus, cursor and text, so any edit or cursor move restarts the effect. The cursor
    // then shows solid at once and toggles every 530 ms until the next restart. Losing focus hides
    // the cursor and ends the loop.
    LaunchedEffect(isFocused, editorState.cursorOffset, editorState.text) {
        if (!isFocused) {
            cursorVisible = false
            return@LaunchedEffect
        }
        cursorVisible = true
        while (true) {
            delay(530)
            cursorVisible = !cursorVisible
        }
    }

    // Re-created whenever the editor state's text or cursor changes, including from a tap. The
    // field's selection is always collapsed to the state's cursor.
    var textFieldValue by remember(editorState.text, editorState.cursorOffset) {
        mutableStateOf(
            TextFieldValue(
                text = editorState.text,
                selection = TextRange(editorState.cursorOffset),
            ),
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val canvasModifier = Modifier
            .fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
            .padding(4.dp)
            .pointerInput(renderInfo) {
                // Maps the tap point to a source offset against the current layout map and moves
                // the cursor there. It then requests focus so that later keystrokes reach the
                // input field.
                detectTapGestures(
                    onTap = { tapOffset ->
                        val info = renderInfo ?: return@detectTapGestures
                        val offset = CursorCalculator.hitTestToOffset(
                            tapX = tapOffset.x,
                            tapY = tapOffset.y,
                            layoutMap = editorState.layoutMap,
                            contentStartX = info.horizontalPadding,
                            contentStartY = info.verticalPadding,
                            textLength = editorState.text.length,
                        )
                        editorState.moveCursorTo(offset)
                        focusRequester.requestFocus()
                    },
                )
            }

        Box(modifier = canvasModifier, contentAlignment = Alignment.TopStart) {
            // Draws the document's children using the state's layout map. The overlay lambda
            // paints the selection and cursor in the same draw pass, after the formula.
            LatexEditorCanvas(
                source = editorState.document.children,
                config = config,
                isDarkTheme = isDarkTheme,
                externalLayoutMap = editorState.layoutMap,
                onRenderInfoReady = { renderInfo = it },
                overlayContent = {
                    drawEditorOverlay(
                        drawScope = this,
                        state = editorState,
                        renderInfo = renderInfo,
                        cursorVisible = cursorVisible,
                        cursorColor = cursorColor,
                        selectionColor = selectionColor,
                    )
                },
            )
        }

        BasicTextField(
            value = textFieldValue,
            onValueChange = { newValue ->
                val oldText = textFieldValue.text
                val newText = newValue.text
                if (newText != oldText) {
                    // A single inserted newline jumps to the next slot instead of being typed.
                    val isEnterOnly = newText.length == oldText.length + 1 &&
                        newText.contains('\n') &&
                        !oldText.contains('\n')
                    // Example: old "ab" and new "a\nb" count as Enter. If `navigateToNextSlot`
                    // returns false, control falls through and the newline is stripped below. On
                    // success the field is rebuilt from the state, so the cursor mapping further
                    // down is skipped.
                    if (isEnterOnly && editorState.navigateToNextSlot()) {
                        textFieldValue = TextFieldValue(
                            text = editorState.text,
                            selection = TextRange(editorState.cursorOffset),
                        )
                        return@BasicTextField
                    }
                    // Newlines never reach the editor state, so a pasted "x\ny" is stored as "xy".
                    // If dropping them gives back the old text, nothing is updated.
                    val filtered = newText.replace("\n", "")
                    if (filtered != oldText) {
                        editorState.updateText(filtered)
                    }
                }
                // The field's cursor counts the dropped newlines before it, so they are taken off.
                val start = newValue.selection.start
                val cursor = if (newText == oldText) start else start - newText.take(start).count { it == '\n' }
                if (cursor != editorState.cursorOffset) {
                    // Example: typing Enter in "ab" after the "a", with no slot to go to. The new
                    // text is "a\nb" with the selection at 2, and one newline comes before it, so
                    // the cursor moves to 1.
                    editorState.moveCursorTo(cursor)
                }
                textFieldValue = TextFieldValue(
                    text = editorState.text,
                    selection = TextRange(editorState.cursorOffset),
                )
            },
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.isFocused }
                .fillMaxWidth()
                .heightIn(min = if (showSourceText) 40.dp else 1.dp)
                .then(
                    if (showSourceText) {
                        // When the source is shown, the field is drawn as a bordered box under the
                        // canvas.
                        Modifier
                            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(4.dp))
                            .padding(8.dp)
                    } else {
                        Modifier.padding(0.dp)
                    },
                ),
            readOnly = false,
            textStyle = if (showSourceText) {
                TextStyle(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                )
            } else {
                // When the source is hidden, the text is transparent at 1 sp and the cursor brush
                // is transparent, with a height of at least 1 dp. The field stays focusable and
                // keeps taking input while only the canvas is visible.
                TextStyle(color = Color.Transparent, fontSize = 1.sp)
            },
            singleLine = false,
            cursorBrush = if (showSourceText) {
                SolidColor(MaterialTheme.colorScheme.primary)
            } else {
                SolidColor(Color.Transparent)
            },
        )
    }
}

@ExperimentalComposeUiApi
@Composable
fun rememberEditorState(initialText: String = ""): EditorState {
    // The `remember` call has no key, so `initialText` is read only on the first composition.
    // Later changes to it are ignored.
    return remember { EditorState(initialText) }
}

private fun drawEditorOverlay(
    drawScope: DrawScope,
    state: EditorState,
    renderInfo: EditorRenderInfo?,
    cursorVisible: Boolean,
    cursorColor: Color,
    selectionColor: Color,
) {
    // With no render info there is no padding to offset by, so nothing is drawn.
    val ri = renderInfo ?: return

    // The selection is painted before the cursor, so the cursor line sits on top of the highlight.
    state.selection?.let { sel ->
        drawSelectionHighlight(drawScope, sel, state, ri, selectionColor)
    }

    // The cursor is drawn only in the visible half of the blink and only when `state.parseSuccess`
    // is true.
    if (cursorVisible && state.parseSuccess) {
        val pos = CursorCalculator.calculate(
            textOffset = state.cursorOffset,
            layoutMap = state.layoutMap,
            contentStartX = ri.horizontalPadding,
            contentStartY = ri.verticalPadding,
        )
        // `calculate` may return null, and in that case this frame draws no cursor.
        if (pos != null) {
            drawScope.drawLine(
                color = cursorColor,
                start = Offset(pos.x, pos.y),
                end = Offset(pos.x, pos.y + pos.height),
                strokeWidth = 2f,
            )
        }
    }
}

private fun drawSelectionHighlight(
    drawScope: DrawScope,
    selection: IntRange,
    state: EditorState,
    renderInfo: EditorRenderInfo,
    color: Color,
) {
    // The selection is an inclusive `IntRange`, so its last index is turned into the end of a
    // half-open `SourceRange`.
    val entries = state.layoutMap.entriesInRange(
        SourceRange(selection.first, selection.last + 1),
    )
    for (entry in entries) {
        val nodeRange = entry.node.sourceRange ?: continue
        // The selection is clipped to the part that falls inside this node. An entry whose node
        // has no source range is skipped.
        val selStart = maxOf(selection.first, nodeRange.start)
        val selEnd = minOf(selection.last + 1, nodeRange.end)
        if (selStart >= selEnd) continue

        val totalChars = nodeRange.length
        // The highlight is placed in proportion to the characters within the node's width.
        // Example: node 10 to 20, width 50, selection 12..14. That gives a selStart of 12 and a
        // selEnd of 15, so the fractions are 0.2 and 0.5, and the highlight runs from relX+10 to
        // relX+25.
        val startFraction = if (totalChars > 0) (selStart - nodeRange.start).toFloat() / totalChars else 0f
        val endFraction = if (totalChars > 0) (selEnd - nodeRange.start).toFloat() / totalChars else 1f

        val left = entry.relX + entry.width * startFraction + renderInfo.horizontalPadding
        val right = entry.relX + entry.width * endFraction + renderInfo.horizontalPadding
        // The top and height come from the layout entry, shifted by the canvas padding like the
        // cursor.
        val top = entry.relY + renderInfo.verticalPadding

        drawScope.drawRect(
            color = color,
            topLeft = Offset(left, top),
            size = Size(right - left, entry.height),
        )
    }
}
