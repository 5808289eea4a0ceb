/*
 * Checks that both bundled font sets load as real fonts and that the math font's constants reach
 * the renderer. Each font is read as bytes through the Compose resource environment and handed to
 * Skia, which gives no typeface for bytes it cannot parse. The KaTeX set is also read by raw path,
 * to show that this matches the generated accessors. The renderer's own set is gathered through
 * its generated collector, and its Latin Modern math font is read by MathFontProvider to check the
 * scaled constants.
 */
@file:OptIn(InternalResourceApi::class)

package com.hrm.latex.fonts

import com.hrm.latex.fonts.katex.resources.Res
import com.hrm.latex.fonts.katex.resources.allDrawableResources
import com.hrm.latex.fonts.katex.resources.allFontResources
import com.hrm.latex.fonts.katex.resources.allPluralStringResources
import com.hrm.latex.fonts.katex.resources.allStringArrayResources
import com.hrm.latex.fonts.katex.resources.allStringResources
import com.hrm.latex.fonts.katex.resources.katex_main_regular
import com.hrm.latex.fonts.katex.resources.katex_math_italic
import com.hrm.latex.renderer.font.MathFontProvider
import kotlinx.coroutines.runBlocking
import latex.latex_renderer.generated.resources.latinmodern_math
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import latex.latex_renderer.generated.resources.Res as RendererRes
import latex.latex_renderer.generated.resources._collectCommonMainFont0Resources as collectRendererFonts

class FontResourcesTest {
    /**
     * getFontResourceBytes suspends, so runBlocking turns each read into a plain call that the
     * assertions can use.
     */
    private fun bytesOf(font: FontResource) = runBlocking { getFontResourceBytes(getSystemResourceEnvironment(), font) }

    private fun assertLoadsAsFont(name: String, font: FontResource) =
        assertNotNull(name, FontMgr.default.makeFromData(Data.makeFromBytes(bytesOf(font))))

    @Test
    fun katexResourcesLoadByNameAndByPath() {
        assertEquals(20, Res.allFontResources.size)
        Res.allFontResources.forEach { (name, font) -> assertLoadsAsFont(name, font) }
        assertTrue(Res.allDrawableResources.isEmpty() && Res.allStringResources.isEmpty())
        assertTrue(Res.allStringArrayResources.isEmpty() && Res.allPluralStringResources.isEmpty())
        val path = "font/katex_main_regular.ttf"
        // Reading by raw path must give, byte for byte, what the generated accessor gives.
        assertArrayEquals(bytesOf(Res.font.katex_main_regular), runBlocking { Res.readBytes(path) })
        assertTrue(Res.getUri(path).endsWith("composeResources/com.hrm.latex.fonts.katex.resources/$path"))
    }

    @Test
    fun rendererFontsLoadAndTheMathFontGivesItsConstants() {
        val fonts = mutableMapOf<String, FontResource>().also { collectRendererFonts(it) }
        assertEquals(21, fonts.size)
        fonts.forEach { (name, font) -> assertLoadsAsFont(name, font) }
        val math = MathFontProvider.read(bytesOf(RendererRes.font.latinmodern_math))!!
        assertEquals(1000, math.unitsPerEm)
        // At a 20px size the expected 1.28 and 1.92 are 0.064 and 0.096 of the size, which is 64
        // and 96 font units over the 1000 units per em checked above.
        assertEquals(1.28f, math.fractionRuleThickness(20f), 1e-4f)
        assertEquals(1.92f, math.fractionNumeratorGap(20f), 1e-4f)
        // read returns null rather than constants for this KaTeX font.
        assertNull(MathFontProvider.read(bytesOf(Res.font.katex_math_italic)))
    }
}
