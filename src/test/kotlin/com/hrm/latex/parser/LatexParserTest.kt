/*
 * Pins down the parser's output tree: which node type and style each accent and fraction command
 * gives, how scripts attach, the half-open source range each node records, and which inputs raise
 * LatexParseException. Most checks go through single, which requires the parse to give exactly one
 * top-level node.
 */
package com.hrm.latex.parser

import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.parser.model.LatexNode.Accent.AccentType
import com.hrm.latex.parser.model.LatexNode.Fraction.FractionStyle
import com.hrm.latex.parser.model.SourceRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class LatexParserTest {
    private fun single(source: String) = LatexParser.parse(source).children.single()

    @Test
    fun eachAccentAndFractionCommandGivesItsType() {
        for (type in AccentType.entries) {
            // Each accent command is its enum name in lower case, except RING, whose command is
            // mathring.
            val command = if (type == AccentType.RING) "mathring" else type.name.lowercase()
            assertEquals(command, type, (single("\\$command{x}") as LatexNode.Accent).accentType)
        }
        val styles = mapOf("frac" to FractionStyle.NORMAL, "dfrac" to FractionStyle.DISPLAY, "tfrac" to FractionStyle.TEXT, "cfrac" to FractionStyle.CONTINUED)
        for ((command, style) in styles) assertEquals(style, (single("\\$command{a}{b}") as LatexNode.Fraction).style)
        // \atop splits its enclosing group. The group keeps one child, a RULELESS fraction whose
        // numerator is everything before \atop and whose denominator is everything after it, each
        // wrapped as a group.
        val atop = (single("{a b \\atop c}") as LatexNode.Group).children.single() as LatexNode.Fraction
        assertEquals(FractionStyle.RULELESS, atop.style)
        assertEquals(listOf("a", "b"), (atop.numerator as LatexNode.Group).children.map { (it as LatexNode.Text).text })
        assertEquals(listOf("c"), (atop.denominator as LatexNode.Group).children.map { (it as LatexNode.Text).text })
    }

    @Test
    fun scriptsTakeEitherOrderAndSpacesAreSkipped() {
        // Ranges are half-open offsets. In x^a_b, x covers 0 to 1, a sits at 2 after the caret, b
        // sits at 4 after the underscore, and the script spans all five characters.
        val expected = LatexNode.Script(
            LatexNode.Text("x", SourceRange(0, 1)),
            superscript = LatexNode.Text("a", SourceRange(2, 3)),
            subscript = LatexNode.Text("b", SourceRange(4, 5)),
            sourceRange = SourceRange(0, 5),
        )
        assertEquals(expected, single("x^a_b"))
        assertEquals(listOf("b", "a"), (single("x_b^a") as LatexNode.Script).let { listOf(it.subscript, it.superscript) }.map { (it as LatexNode.Text).text })
        // Surrounding and inner spaces produce no nodes.
        assertEquals(listOf("x", "+", "1"), LatexParser.parse(" x + 1 ").children.map { (it as LatexNode.Text).text })
        // \int becomes the integral sign and \, becomes a thin space, each as a Text node.
        assertEquals(listOf("\u222B", "\u2009"), LatexParser.parse("\\int\\,").children.map { (it as LatexNode.Text).text })
    }

    @Test
    fun everyNodeCarriesItsSourceRange() {
        // In \frac{a}{bc}^2 the fraction ends at 12, just past the denominator's closing brace.
        // The numerator range 5 to 8 and the denominator range 8 to 12 include their braces. b and
        // c inside cover one offset each, and the superscript 2 sits at 13.
        val fraction = single("\\frac{a}{bc}^2") as LatexNode.Script
        assertEquals(SourceRange(0, 14), fraction.sourceRange)
        val base = fraction.base as LatexNode.Fraction
        assertEquals(SourceRange(0, 12), base.sourceRange)
        assertEquals(SourceRange(5, 8), base.numerator.sourceRange)
        val denominator = base.denominator as LatexNode.Group
        assertEquals(SourceRange(8, 12), denominator.sourceRange)
        assertEquals(listOf(SourceRange(9, 10), SourceRange(10, 11)), denominator.children.map { it.sourceRange })
        assertEquals(SourceRange(13, 14), fraction.superscript!!.sourceRange)
        assertEquals(SourceRange(0, 4), single("\\int").sourceRange)
    }

    @Test
    fun malformedSourcesFailToParse() {
        // The cases are an unknown command, an unclosed brace, a stray closing brace, a fraction
        // missing its second argument, an accent with no argument, a script with no argument, a
        // script followed by a closing brace, and a lone backslash.
        for (source in listOf("\\foo", "{x", "x}", "\\frac{a}", "\\hat", "x^", "x_}", "\\")) {
            assertThrows(source, LatexParseException::class.java) { LatexParser.parse(source) }
        }
    }
}
