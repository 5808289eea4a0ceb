/*
 * Measures parsed formulas with MeasurerRegistry at density 1 and a 20sp font, so sizes are in
 * pixels. It checks the fraction, style and accent rules against both measured sizes and pixels
 * drawn into a bitmap. measure parses a source and lays out its top-level nodes, optionally with a
 * MathFontProvider in the context, and inked draws a layout at the origin and reports whether a
 * pixel has ink. The heights of single letters are the reference that fraction heights are
 * compared against.
 */
package com.hrm.latex.renderer.layout

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import com.hrm.latex.parser.LatexParser
import com.hrm.latex.renderer.font.MathFontProvider
import com.hrm.latex.renderer.layout.measurer.MeasurerRegistry
import com.hrm.latex.renderer.model.MathStyle
import com.hrm.latex.renderer.model.RenderContext
import com.hrm.latex.renderer.model.toFractionChildStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.ceil

class MeasurerRulesTest {
    private val density = Density(1f)
    private val registry = MeasurerRegistry(TextMeasurer(createFontFamilyResolver(), density, LayoutDirection.Ltr), density)
    private val context = RenderContext(fontSize = 20.sp, color = Color.Black)

    private fun measure(source: String, mathFont: MathFontProvider? = null) =
        registry.measureGroup(LatexParser.parse(source).children, context.copy(mathFontProvider = mathFont))

    private fun inked(layout: NodeLayout): (Int, Int) -> Boolean {
        // The bitmap is the layout's size rounded up, so fractional sizes still fit. A pixel
        // counts as inked when its alpha is above 0.3.
        val bitmap = ImageBitmap(ceil(layout.width).toInt(), ceil(layout.height).toInt())
        val size = Size(bitmap.width.toFloat(), bitmap.height.toFloat())
        CanvasDrawScope().draw(density, LayoutDirection.Ltr, Canvas(bitmap), size) { layout.draw(this, 0f, 0f) }
        val pixels = bitmap.toPixelMap()
        return { x, y -> pixels[x, y].alpha > 0.3f }
    }

    @Test
    fun fractionRuleAndGapsComeFromTheMathFontElseTheDefaults() {
        val num = measure("a").height
        val den = measure("b").height
        // Without a math font the fraction stacks the numerator, a 3px gap, a 1px rule, another
        // 3px gap and the denominator.
        assertEquals(num + den + 3f + 1f + 3f, measure("\\frac{a}{b}").height, 0.01f)
        // With a math font, the 64 and 96 unit values over 1000 units per em scale to 1.28 and
        // 1.92 at 20px.
        assertEquals(num + den + 1.92f + 1.28f + 1.92f, measure("\\frac{a}{b}", MathFontProvider(1000, 64, 96)).height, 0.01f)
        // RULELESS keeps the gaps, draws no rule, and takes no room for one.
        assertEquals(num + den + 6f, measure("{a \\atop b}").height, 0.01f)
        // The rule's first row lies just below the numerator and its 3px gap. A normal fraction
        // inks over half of that row, and the ruleless one inks none of it.
        val ruleRow = (num + 3f).toInt()
        val normal = measure("\\frac{a}{b}")
        assertTrue((0 until normal.width.toInt()).count { inked(normal)(it, ruleRow) } > normal.width / 2)
        val ruleless = measure("{a \\atop b}")
        assertTrue((0 until ruleless.width.toInt()).none { inked(ruleless)(it, ruleRow) })
    }

    @Test
    fun fractionChildrenTakeTeXsSmallerStyles() {
        // From the default context, the child style is TEXT with the size unchanged, then SCRIPT
        // at 14 of 20, then SCRIPT_SCRIPT at 10.
        val text = context.toFractionChildStyle()
        assertEquals(context.copy(mathStyle = MathStyle.TEXT), text)
        val script = text.toFractionChildStyle()
        assertEquals(MathStyle.SCRIPT to 14f, script.mathStyle to script.fontSize.value)
        // SCRIPT_SCRIPT maps to itself, so the size stays at 10 however deep fractions nest.
        for (style in listOf(script, script.toFractionChildStyle())) {
            val child = style.toFractionChildStyle()
            assertEquals(MathStyle.SCRIPT_SCRIPT, child.mathStyle)
            assertEquals(10f, child.fontSize.value, 1e-3f)
        }
    }

    @Test
    fun wideAccentsSpanTheirContentAndNarrowOnesDrawAGlyph() {
        val contentHeight = measure("xxxx").height
        fun accentColumns(source: String): Float {
            val layout = measure(source)
            val ink = inked(layout)
            // The rows above the plain content's height form the accent band. The result is the
            // share of columns with any ink in that band.
            val band = (layout.height - contentHeight).toInt()
            return (0 until layout.width.toInt()).count { x -> (0 until band).any { ink(x, it) } } / layout.width
        }
        assertTrue(accentColumns("\\overline{xxxx}") > 0.95f)
        assertTrue(accentColumns("\\bar{xxxx}") < 0.5f)
        // A brace over one letter still curves at its ends: the half of a 24px brace farthest from
        // the letter, shoulder line included, stays clear at the outer columns.
        for (source in listOf("\\overbrace{x}", "\\underbrace{x}")) {
            // At 80sp the brace is large enough for its curved ends to show in pixels.
            val layout = registry.measureGroup(LatexParser.parse(source).children, context.copy(fontSize = 80.sp))
            val ink = inked(layout)
            // far is the 12 rows away from the letter: the top rows for overbrace and the bottom
            // rows for underbrace.
            val far = if (source.startsWith("\\over")) 0 until 12 else (layout.height - 12).toInt() until layout.height.toInt()
            assertTrue(source, listOf(0, layout.width.toInt() - 1).none { x -> far.any { ink(x, it) } })
        }
    }
}
