package com.hrm.latex.renderer.editor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.hrm.latex.parser.LatexParseException
import com.hrm.latex.parser.LatexParser
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.parser.model.SourceRange

/**
 * The editor's source, cursor and selection, with the last document that parsed. The cursor starts
 * at the end of the text.
 */
class EditorState(initialText: String) {
    var text by mutableStateOf("")
        private set
    var cursorOffset by mutableIntStateOf(0)
        private set

    /** The characters to highlight, set by a caller. */
    var selection by mutableStateOf<IntRange?>(null)
    var document by mutableStateOf(LatexNode.Document(emptyList(), SourceRange(0, 0)))
        private set
    var parseSuccess by mutableStateOf(true)
        private set
    val layoutMap = LayoutMap()

    init {
        updateText(initialText)
        cursorOffset = initialText.length
    }

    /** Sets the text and parses it; a failed parse keeps the last good document. */
    fun updateText(newText: String) {
        text = newText
        parseSuccess = try {
            document = LatexParser.parse(newText)
            true
        } catch (e: LatexParseException) {
            false
        }
        cursorOffset = cursorOffset.coerceIn(0, newText.length)
    }

    fun moveCursorTo(offset: Int) {
        cursorOffset = offset.coerceIn(0, text.length)
    }

    /** Puts the cursor just inside the next command argument's `{` after it; false if there is none. */
    fun navigateToNextSlot(): Boolean {
        val next = slotStarts(document).filter { it >= cursorOffset }.minOrNull() ?: return false
        cursorOffset = next + 1
        return true
    }

    private fun slotStarts(node: LatexNode, isArgument: Boolean = false): List<Int> {
        val own = if (isArgument && node is LatexNode.Group) listOfNotNull(node.sourceRange?.start) else emptyList()
        return own + when (node) {
            is LatexNode.Document -> node.children.flatMap { slotStarts(it) }
            is LatexNode.Group -> node.children.flatMap { slotStarts(it) }
            is LatexNode.Text -> emptyList()
            is LatexNode.Script -> listOfNotNull(node.base, node.superscript, node.subscript).flatMap { slotStarts(it) }
            is LatexNode.Accent -> slotStarts(node.content, isArgument = true)
            is LatexNode.Fraction -> listOf(node.numerator, node.denominator)
                .flatMap { slotStarts(it, isArgument = node.style != LatexNode.Fraction.FractionStyle.RULELESS) }
        }
    }
}
