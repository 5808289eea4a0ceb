package com.hrm.latex.renderer.editor

import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.parser.model.SourceRange

/**
 * Where each drawn leaf that shows source characters was drawn, relative to the content's top
 * left. The canvas clears it and the leaves fill it each time the formula is drawn.
 */
class LayoutMap {
    data class Entry(val node: LatexNode, val relX: Float, val relY: Float, val width: Float, val height: Float)

    private val drawn = mutableListOf<Entry>()

    val entries: List<Entry> get() = drawn

    fun add(entry: Entry) {
        drawn += entry
    }

    fun clear() = drawn.clear()

    /** The entries whose source overlaps [range]. */
    fun entriesInRange(range: SourceRange): List<Entry> =
        drawn.filter { entry -> entry.node.sourceRange?.let { it.start < range.end && range.start < it.end } ?: false }
}
