package com.hrm.latex.renderer.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.hrm.latex.renderer.font.MathFontProvider

/** TeX's four math styles; the top level of a formula is DISPLAY. */
enum class MathStyle { DISPLAY, TEXT, SCRIPT, SCRIPT_SCRIPT }

/** What a caller sets: the text size, its colour, and the colour used when isDarkTheme. */
data class LatexConfig(
    val fontSize: TextUnit = 20.sp,
    val color: Color = Color.Black,
    val darkColor: Color = Color.White,
)

/**
 * How one node is measured and drawn. [mathFontProvider] is null until the math font has loaded;
 * [fontFamily] draws symbols and digits, [italicFontFamily] letters.
 */
data class RenderContext(
    val fontSize: TextUnit,
    val color: Color,
    val mathStyle: MathStyle = MathStyle.DISPLAY,
    val mathFontProvider: MathFontProvider? = null,
    val fontFamily: FontFamily? = null,
    val italicFontFamily: FontFamily? = null,
)

fun RenderContext.shrink(factor: Float): RenderContext = copy(fontSize = fontSize * factor)

fun RenderContext.textStyle(italic: Boolean = false): TextStyle =
    TextStyle(color = color, fontSize = fontSize, fontFamily = if (italic) italicFontFamily else fontFamily)

/** Scripts: display and text go to script at 70%, script and scriptscript to scriptscript at 50% of the text size. */
fun RenderContext.toScriptStyle(): RenderContext = when (mathStyle) {
    MathStyle.DISPLAY, MathStyle.TEXT -> copy(mathStyle = MathStyle.SCRIPT, fontSize = fontSize * 0.7f)
    MathStyle.SCRIPT -> copy(mathStyle = MathStyle.SCRIPT_SCRIPT, fontSize = fontSize * (0.5f / 0.7f))
    MathStyle.SCRIPT_SCRIPT -> this
}

/** A fraction's numerator and denominator: display goes to text at the same size, the rest as scripts do. */
fun RenderContext.toFractionChildStyle(): RenderContext =
    if (mathStyle == MathStyle.DISPLAY) copy(mathStyle = MathStyle.TEXT) else toScriptStyle()
