/*
 * Measures a Script node. The base is measured in the current style, and each script is measured
 * through measureGroup in the script style. Both scripts are placed right after the base, and
 * their tops are measured from the base's top; the box is then shifted down so that nothing lies
 * above zero.
 */
package com.hrm.latex.renderer.layout.measurer

import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.layout.NodeLayout
import com.hrm.latex.renderer.model.RenderContext
import com.hrm.latex.renderer.model.toScriptStyle
import kotlin.reflect.KClass

/** A base with its superscript raised and its subscript lowered, both in the script style. */
class ScriptMeasurer : NodeMeasurer {
    override val handledNodeTypes: Set<KClass<out LatexNode>> = setOf(LatexNode.Script::class)

    override fun measure(
        node: LatexNode,
        context: RenderContext,
        measurer: TextMeasurer,
        density: Density,
        measureNode: (LatexNode, RenderContext) -> NodeLayout,
        measureGroup: (List<LatexNode>, RenderContext) -> NodeLayout,
    ): NodeLayout {
        val script = node as LatexNode.Script
        val base = measureNode(script.base, context)
        // A 20 sp display base gets 14 sp scripts.
        val sup = script.superscript?.let { measureGroup(listOf(it), context.toScriptStyle()) }
        val sub = script.subscript?.let { measureGroup(listOf(it), context.toScriptStyle()) }
        val fontSizePx = with(density) { context.fontSize.toPx() }
        // Tops relative to the base's top: the superscript's baseline 0.45 em above the base's, the
        // subscript's 0.25 em below it.
        val supTop = sup?.let { base.baseline - fontSizePx * 0.45f - it.baseline } ?: 0f
        val subTop = sub?.let { base.baseline + fontSizePx * 0.25f - it.baseline } ?: 0f
        // Tracing fontSizePx 20, a base baseline of 16 and a superscript baseline of 11: supTop =
        // 16 − 9 − 11 = −4, so top is −4 and the box's baseline is 20.
        val top = minOf(0f, supTop)
        val bottom = maxOf(base.height, sub?.let { subTop + it.height } ?: 0f)
        // Both scripts start at base.width, so the width adds only the wider of the two.
        return NodeLayout(base.width + maxOf(sup?.width ?: 0f, sub?.width ?: 0f), bottom - top, base.baseline - top) { x, y ->
            base.draw(this, x, y - top)
            sup?.draw(this, x + base.width, y + supTop - top)
            sub?.draw(this, x + base.width, y + subTop - top)
        }
    }
}
