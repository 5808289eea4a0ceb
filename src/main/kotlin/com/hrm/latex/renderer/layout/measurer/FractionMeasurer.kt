/*
 * Measures and draws a LaTeX fraction. It picks a math style from the fraction's style, then
 * measures the numerator and denominator as groups in a reduced child context. It stacks them
 * around a horizontal rule whose thickness and gap come from the math font provider, or from fixed
 * fractions of the font size when there is no provider. The returned baseline sits axisHeight
 * below the rule's center, and the draw lambda centers both parts horizontally.
 */
package com.hrm.latex.renderer.layout.measurer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.layout.NodeLayout
import com.hrm.latex.renderer.model.MathStyle
import com.hrm.latex.renderer.model.RenderContext
import com.hrm.latex.renderer.model.toFractionChildStyle
import com.hrm.latex.renderer.utils.LayoutUtils
import kotlin.reflect.KClass

class FractionMeasurer : NodeMeasurer {
    override val handledNodeTypes: Set<KClass<out LatexNode>> = setOf(LatexNode.Fraction::class)

    override fun measure(
        node: LatexNode,
        context: RenderContext,
        measurer: TextMeasurer,
        density: Density,
        measureNode: (LatexNode, RenderContext) -> NodeLayout,
        measureGroup: (List<LatexNode>, RenderContext) -> NodeLayout,
    ): NodeLayout {
        // The cast relies on callers routing only Fraction nodes here, as handledNodeTypes
        // declares; any other node type throws ClassCastException.
        val fraction = node as LatexNode.Fraction

        // Build effective context based on fraction style
        val effectiveContext = when (fraction.style) {
            LatexNode.Fraction.FractionStyle.DISPLAY -> context.copy(mathStyle = MathStyle.DISPLAY)
            LatexNode.Fraction.FractionStyle.TEXT -> context.copy(mathStyle = MathStyle.TEXT)
            // CONTINUED: forced to display style, like DISPLAY
            LatexNode.Fraction.FractionStyle.CONTINUED -> context.copy(mathStyle = MathStyle.DISPLAY)
            // These keep the caller's style unchanged; RULELESS differs only by dropping the rule.
            LatexNode.Fraction.FractionStyle.NORMAL,
            LatexNode.Fraction.FractionStyle.RULELESS -> context
        }

        // Sub-style for numerator/denominator, derived from the effective context.
        val childContext = effectiveContext.toFractionChildStyle()

        val numLayout = measureGroup(listOf(fraction.numerator), childContext)
        val denLayout = measureGroup(listOf(fraction.denominator), childContext)

        val fontSizePx = with(density) { effectiveContext.fontSize.toPx() }
        val mathFontProvider = effectiveContext.mathFontProvider
        val isRuleless = fraction.style == LatexNode.Fraction.FractionStyle.RULELESS
        // Example without a provider at fontSizePx 20: the thickness is 1 and the gap is 3;
        // RULELESS uses 0 but keeps both gaps.
        val ruleThickness =
            if (!isRuleless) (mathFontProvider?.fractionRuleThickness(fontSizePx) ?: (fontSizePx * 0.05f)) else 0f

        // Gap between the rule and numerator/denominator; also used as horizontal extra width.
        val gap = mathFontProvider?.fractionNumeratorGap(fontSizePx) ?: (fontSizePx * 0.15f)

        val paddingH = fontSizePx * 0.075f

        // Example: numerator 40, denominator 30 and gap 3 give width 43, and each part is centered
        // within it.
        val width = maxOf(numLayout.width, denLayout.width) + gap
        // This is computed from the caller's context, not effectiveContext.
        val axisHeight = LayoutUtils.getAxisHeight(density, context, measurer)

        // Vertical layout: numerator top, rule center axisHeight above baseline, denominator bottom.
        val numTop = 0f
        val numBottom = numLayout.height
        // Example: numerator height 12, gap 3 and thickness 1 give denTop 19.
        val denTop = numBottom + gap + ruleThickness + gap
        val denBottom = denTop + denLayout.height
        // With the same numbers the rule center is at 15.5, and the baseline lies axisHeight below
        // it.
        val refBaseline = numBottom + gap + ruleThickness / 2 + axisHeight

        return NodeLayout(
            width = width,
            height = denBottom,
            baseline = refBaseline,
        ) { x, y ->
            // Draw numerator
            numLayout.draw(this, x + (width - numLayout.width) / 2, y + numTop)

            // Draw fraction bar (not rendered by RULELESS)
            if (!isRuleless) {
                // The rule is inset by paddingH at each end, which is 1.5px per side at fontSizePx
                // 20.
                drawLine(
                    color = effectiveContext.color,
                    start = Offset(x + paddingH, y + (numBottom + gap) + ruleThickness / 2),
                    end = Offset(x + width - paddingH, y + (numBottom + gap) + ruleThickness / 2),
                    strokeWidth = ruleThickness,
                )
            }

            // Draw denominator
            denLayout.draw(this, x + (width - denLayout.width) / 2, y + denTop)
        }
    }
}
