package com.hrm.latex.renderer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.hrm.latex.fonts.katex.resources.katex_main_regular
import com.hrm.latex.fonts.katex.resources.katex_math_italic
import com.hrm.latex.parser.LatexParseException
import com.hrm.latex.parser.LatexParser
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.editor.LayoutMap
import com.hrm.latex.renderer.font.MathFontProvider
import com.hrm.latex.renderer.layout.measurer.MeasurerRegistry
import com.hrm.latex.renderer.model.LatexConfig
import com.hrm.latex.renderer.model.RenderContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import latex.latex_renderer.generated.resources.Res
import latex.latex_renderer.generated.resources.latinmodern_math
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import com.hrm.latex.fonts.katex.resources.Res as KatexRes

/** How [AnimatedLatex] moves from one formula to the next. */
enum class LatexTransition { CROSSFADE, SLIDE_UP, SLIDE_DOWN, FADE_SLIDE }

data class LatexAnimationConfig(
    val transition: LatexTransition = LatexTransition.CROSSFADE,
    val durationMillis: Int = 300,
)

/** How far from the canvas's top left the formula's content starts. */
data class EditorRenderInfo(val horizontalPadding: Float, val verticalPadding: Float)

private val CONTENT_PADDING = 4.dp

// Read once, for every canvas; null for a font with no MATH table.
private val mathFont = lazy {
    runBlocking { MathFontProvider.read(getFontResourceBytes(getSystemResourceEnvironment(), Res.font.latinmodern_math)) }
}

/** Parses [latex] and draws it; a source that does not parse draws nothing. */
@Composable
fun Latex(
    latex: String,
    modifier: Modifier = Modifier,
    config: LatexConfig = LatexConfig(),
    isDarkTheme: Boolean = isSystemInDarkTheme(),
) {
    val document = remember(latex) {
        try {
            LatexParser.parse(latex)
        } catch (e: LatexParseException) {
            null
        }
    } ?: return
    LatexEditorCanvas(document.children, config, isDarkTheme, modifier = modifier)
}

/**
 * Draws [source] in the config's colour on a canvas as large as the formula and its padding, fills
 * [externalLayoutMap] with where each leaf was drawn, reports the padding, then draws
 * [overlayContent] on top.
 */
@Composable
fun LatexEditorCanvas(
    source: List<LatexNode>,
    config: LatexConfig,
    isDarkTheme: Boolean,
    externalLayoutMap: LayoutMap? = null,
    onRenderInfoReady: (EditorRenderInfo) -> Unit = {},
    overlayContent: DrawScope.() -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Until the math font has loaded, the measurers use their own defaults.
    val mathFontProvider by produceState(if (mathFont.isInitialized()) mathFont.value else null) {
        value = withContext(Dispatchers.IO) { mathFont.value }
    }
    val mainFont = Font(KatexRes.font.katex_main_regular)
    val italicFont = Font(KatexRes.font.katex_math_italic)
    val context = remember(config, isDarkTheme, mathFontProvider, mainFont, italicFont) {
        RenderContext(
            fontSize = config.fontSize,
            color = if (isDarkTheme) config.darkColor else config.color,
            mathFontProvider = mathFontProvider,
            fontFamily = FontFamily(mainFont),
            italicFontFamily = FontFamily(italicFont),
        )
    }
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val layout = remember(source, context, density, externalLayoutMap) {
        MeasurerRegistry(textMeasurer, density, externalLayoutMap).measureGroup(source, context)
    }
    val padding = with(density) { CONTENT_PADDING.toPx() }
    SideEffect { onRenderInfoReady(EditorRenderInfo(padding, padding)) }
    val size = with(density) { DpSize((layout.width + 2 * padding).toDp(), (layout.height + 2 * padding).toDp()) }
    Canvas(modifier.size(size)) {
        externalLayoutMap?.clear()
        translate(padding, padding) { layout.draw(this, 0f, 0f) }
        overlayContent()
    }
}
