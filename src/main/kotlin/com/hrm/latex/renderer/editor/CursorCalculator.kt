package com.hrm.latex.renderer.editor

object CursorCalculator {
    data class CursorPosition(val x: Float, val y: Float, val height: Float)

    /**
     * The caret for [textOffset] in canvas coordinates: in the leaf that holds the offset, else
     * after the leaf that ends at it, else beside the leaf nearest to it in the source. Null while
     * nothing has been drawn.
     */
    fun calculate(textOffset: Int, layoutMap: LayoutMap, contentStartX: Float, contentStartY: Float): CursorPosition? {
        val entries = layoutMap.entries.filter { it.node.sourceRange != null }
        val entry = entries.firstOrNull { it.node.sourceRange!!.let { r -> r.start <= textOffset && textOffset < r.end } }
            ?: entries.lastOrNull { it.node.sourceRange!!.end == textOffset }
            ?: entries.minByOrNull { it.node.sourceRange!!.let { r -> maxOf(r.start - textOffset, textOffset - r.end) } }
            ?: return null
        val range = entry.node.sourceRange!!
        // Within a leaf of several source characters, such as \int, the caret moves in even steps.
        val fraction = if (range.length > 0) ((textOffset - range.start).toFloat() / range.length).coerceIn(0f, 1f) else 0f
        return CursorPosition(contentStartX + entry.relX + entry.width * fraction, contentStartY + entry.relY, entry.height)
    }

    /**
     * The offset of the character under the tap, or nearest to it: before it for a tap on its left
     * half, after it for one on its right half.
     */
    fun hitTestToOffset(
        tapX: Float,
        tapY: Float,
        layoutMap: LayoutMap,
        contentStartX: Float,
        contentStartY: Float,
        textLength: Int,
    ): Int {
        val x = tapX - contentStartX
        val y = tapY - contentStartY
        val entry = layoutMap.entries.filter { it.node.sourceRange != null }.minByOrNull {
            val dx = maxOf(it.relX - x, 0f, x - it.relX - it.width)
            val dy = maxOf(it.relY - y, 0f, y - it.relY - it.height)
            dx * dx + dy * dy
        } ?: return textLength
        val range = entry.node.sourceRange!!
        return (if (x < entry.relX + entry.width / 2) range.start else range.end).coerceIn(0, textLength)
    }
}
