/*
 * Renders formulas through the Latex and AnimatedLatex composables inside a 300 by 200 box and
 * judges them only by the captured pixels. Mutable state holding the source, the theme and the
 * transition is changed between captures, so one composition is reused throughout. The first test
 * checks colour, accent ink, fraction rules and the blank result of a source that does not parse.
 * The second drives the main clock by hand to catch each transition half done.
 */
package com.hrm.latex.renderer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.hrm.latex.parser.model.LatexNode.Accent.AccentType
import com.hrm.latex.renderer.model.LatexConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class LatexTest {
    private val config = LatexConfig(fontSize = 40.sp, color = Color.Red, darkColor = Color.Blue)

    @Test
    fun drawsEachFormulaAccentAndFractionInTheThemesColour() = runComposeUiTest {
        var latex by mutableStateOf("x")
        var dark by mutableStateOf(false)
        setContent { Box(Modifier.size(300.dp, 200.dp)) { Latex(latex, config = config, isDarkTheme = dark) } }
        // Switches the source held in state and returns the root's captured pixels row by row.
        fun draw(source: String): List<Color> {
            latex = source
            return onRoot().captureToImage().pixels()
        }
        // The ink of a bare x is the baseline, and any accent over x must add pixels to it.
        val inkOfX = draw("x").count { it != Color.Transparent }

        for (source in listOf("x + 1", "\\frac{d}{dx}(x^2)", "\\int_0^1 x\\,dx")) assertTrue(source, Color.Red in draw(source))
        for (type in AccentType.entries) {
            val source = "\\${if (type == AccentType.RING) "mathring" else type.name.lowercase()}{x}"
            assertTrue(source, draw(source).count { it != Color.Transparent } > inkOfX)
        }
        // Each style but RULELESS draws a rule: a row with more red than any row of the letters.
        for ((source, hasRule) in listOf("\\frac{xx}{x}" to true, "\\dfrac{xx}{x}" to true, "\\tfrac{xx}{x}" to true, "\\cfrac{xx}{x}" to true, "{xx \\atop x}" to false)) {
            // chunked(300) cuts the row-major pixels into rows of 300. A rule counts as present
            // when some row holds at least 20 pure red pixels.
            val rows = draw(source).chunked(300)
            assertEquals(source, hasRule, rows.any { row -> row.count { it == Color.Red } >= 20 })
        }
        dark = true
        val inDark = draw("x")
        // Switching the theme flag moves the ink from the light colour to the dark one.
        assertTrue(Color.Blue in inDark && Color.Red !in inDark)
        // A source that does not parse draws nothing, so every pixel stays transparent.
        assertTrue(draw("\\frac{x").all { it == Color.Transparent })
    }

    @Test
    fun eachTransitionAnimatesToTheNewFormula() = runComposeUiTest {
        // With auto-advance off, time moves only through advanceTimeBy, so each capture lands at a
        // chosen point of the 400ms animation.
        mainClock.autoAdvance = false
        var latex by mutableStateOf("x")
        var transition by mutableStateOf(LatexTransition.CROSSFADE)
        setContent {
            Box(Modifier.size(300.dp, 200.dp)) {
                AnimatedLatex(latex, config = config, animationConfig = LatexAnimationConfig(transition, 400), isDarkTheme = false)
            }
        }
        for (each in LatexTransition.entries) {
            transition = each
            // A full second first lets the previous switch finish, so before shows a settled
            // formula.
            mainClock.advanceTimeBy(1000)
            val before = onRoot().captureToImage().pixels()
            // The source alternates between x and a fraction, so every transition is tried on a
            // real change.
            latex = if (latex == "x") "\\frac{y}{z}" else "x"
            // 200ms is half of the 400ms duration.
            mainClock.advanceTimeBy(200)
            val midway = onRoot().captureToImage().pixels()
            // This brings the total to 600ms, past the end of the animation.
            mainClock.advanceTimeBy(400)
            val after = onRoot().captureToImage().pixels()
            assertTrue("$each", midway != before && midway != after)
            assertNotEquals("$each", before, after)
        }
    }
}
