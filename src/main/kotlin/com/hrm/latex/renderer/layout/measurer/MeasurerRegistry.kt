package com.hrm.latex.renderer.layout.measurer

import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.editor.LayoutMap
import com.hrm.latex.renderer.layout.NodeLayout
import com.hrm.latex.renderer.model.RenderContext

/**
 * Holds every measurer and dispatches each node to the one that handles its type. With a
 * [layoutMap], each leaf that shows source characters adds where it was drawn when it is drawn.
 */
class MeasurerRegistry(
    private val textMeasurer: TextMeasurer,
    private val density: Density,
    private val layoutMap: LayoutMap? = null,
) {
    private val measurers = listOf(TextNodeMeasurer(), GroupMeasurer(), ScriptMeasurer(), AccentMeasurer(), FractionMeasurer())
        .flatMap { measurer -> measurer.handledNodeTypes.map { it to measurer } }
        .toMap()

    fun measureNode(node: LatexNode, context: RenderContext): NodeLayout {
        val layout = measurers.getValue(node::class).measure(node, context, textMeasurer, density, ::measureNode, ::measureGroup)
        val isLeaf = node is LatexNode.Text || (node is LatexNode.Group && node.children.isEmpty())
        val map = layoutMap?.takeIf { isLeaf } ?: return layout
        return NodeLayout(layout.width, layout.height, layout.baseline) { x, y ->
            map.add(LayoutMap.Entry(node, x, y, layout.width, layout.height))
            layout.draw(this, x, y)
        }
    }

    /** Lays the nodes in a row on one baseline. */
    fun measureGroup(nodes: List<LatexNode>, context: RenderContext): NodeLayout {
        val layouts = nodes.map { measureNode(it, context) }
        val ascent = layouts.maxOfOrNull { it.baseline } ?: 0f
        val descent = layouts.maxOfOrNull { it.height - it.baseline } ?: 0f
        return NodeLayout(layouts.sumOf { it.width.toDouble() }.toFloat(), ascent + descent, ascent) { x, y ->
            var left = x
            for (layout in layouts) {
                layout.draw(this, left, y + ascent - layout.baseline)
                left += layout.width
            }
        }
    }
}
