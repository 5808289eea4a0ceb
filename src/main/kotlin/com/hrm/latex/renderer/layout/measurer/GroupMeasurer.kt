package com.hrm.latex.renderer.layout.measurer

import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.layout.NodeLayout
import com.hrm.latex.renderer.model.RenderContext
import kotlin.reflect.KClass

/** A `{…}` group lays its children in a row; an empty one is a line high, so a cursor fits in it. */
class GroupMeasurer : NodeMeasurer {
    override val handledNodeTypes: Set<KClass<out LatexNode>> = setOf(LatexNode.Group::class)

    override fun measure(
        node: LatexNode,
        context: RenderContext,
        measurer: TextMeasurer,
        density: Density,
        measureNode: (LatexNode, RenderContext) -> NodeLayout,
        measureGroup: (List<LatexNode>, RenderContext) -> NodeLayout,
    ): NodeLayout {
        val children = (node as LatexNode.Group).children
        if (children.isNotEmpty()) return measureGroup(children, context)
        val fontSizePx = with(density) { context.fontSize.toPx() }
        return NodeLayout(0f, fontSizePx, fontSizePx * 0.8f) { _, _ -> }
    }
}
