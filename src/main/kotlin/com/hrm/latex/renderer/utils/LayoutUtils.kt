package com.hrm.latex.renderer.utils

import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import com.hrm.latex.renderer.model.RenderContext

object LayoutUtils {
    /** The math axis, where fraction rules sit: a quarter of the font size above the baseline, as in TeX. */
    fun getAxisHeight(density: Density, context: RenderContext, measurer: TextMeasurer): Float =
        with(density) { context.fontSize.toPx() } * 0.25f
}
