/*
 * Measures a Text node once with Compose's TextMeasurer and returns its pixel size and first
 * baseline. The draw lambda replays that same measured layout at the given top left, so the size a
 * parent lays out always matches what is drawn.
 */
package com.hrm.latex.renderer.layout.measurer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Density
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.layout.NodeLayout
import com.hrm.latex.renderer.model.RenderContext
import com.hrm.latex.renderer.model.textStyle
import kotlin.reflect.KClass

/** One character: letters in the math italic font, everything else in the main font. */
class TextNodeMeasurer : NodeMeasurer {
    override val handledNodeTypes: Set<KClass<out LatexNode>> = setOf(LatexNode.Text::class)

    override fun measure(
        node: LatexNode,
        context: RenderContext,
        measurer: TextMeasurer,
        density: Density,
        measureNode: (LatexNode, RenderContext) -> NodeLayout,
        measureGroup: (List<LatexNode>, RenderContext) -> NodeLayout,
    ): NodeLayout {
        val text = (node as LatexNode.Text).text
        // The italic font is used only when every character is a letter: "x" is italic, while "1"
        // and the integral glyph use the main font. The colour and size come from the context.
        val layout = measurer.measure(AnnotatedString(text), context.textStyle(italic = text.all { it.isLetter() }))
        // The first baseline is what lets GroupMeasurer and ScriptMeasurer line this character up
        // with its neighbours.
        return NodeLayout(layout.size.width.toFloat(), layout.size.height.toFloat(), layout.firstBaseline) { x, y ->
            drawText(layout, topLeft = Offset(x, y))
        }
    }
}
