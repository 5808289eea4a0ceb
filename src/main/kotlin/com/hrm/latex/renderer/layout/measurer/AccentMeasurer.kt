/*
 * Turns a LaTeX accent node into a NodeLayout that stacks the measured content with a mark above
 * or below it. measure first lays out the content through the supplied group callback. It then
 * sends the wide kinds to measureWideAccent, which draws Compose paths and lines sized to the
 * content width. Every other kind is drawn as a small text glyph measured with the TextMeasurer.
 * Both routes return a layout whose height and baseline add the mark's space to the content's, and
 * whose draw lambda places mark and content from the given top-left point, with sizes taken from
 * the context's font size and the density.
 */
package com.hrm.latex.renderer.layout.measurer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.parser.model.LatexNode.Accent.AccentType
import com.hrm.latex.renderer.layout.NodeLayout
import com.hrm.latex.renderer.model.RenderContext
import com.hrm.latex.renderer.model.shrink
import com.hrm.latex.renderer.model.textStyle
import kotlin.math.min
import kotlin.reflect.KClass

/**
 * 重音节点测量器。
 * 处理 \hat, \bar, \vec, \tilde, \dot, \ddot, \dddot, \widehat,
 * \overline, \underline, \overrightarrow, \overleftarrow, \overbrace, \underbrace 等。
 */
class AccentMeasurer : NodeMeasurer {

    /**
     * Only Accent nodes are claimed here, which is what lets measure cast its node argument
     * without a check.
     */
    override val handledNodeTypes: Set<KClass<out LatexNode>> = setOf(LatexNode.Accent::class)

    override fun measure(
        node: LatexNode,
        context: RenderContext,
        measurer: TextMeasurer,
        density: Density,
        measureNode: (LatexNode, RenderContext) -> NodeLayout,
        measureGroup: (List<LatexNode>, RenderContext) -> NodeLayout
    ): NodeLayout {
        // A node of any other type would make this cast throw ClassCastException.
        val accent = node as LatexNode.Accent
        // The content is measured as a one-element group in the unchanged context, so it keeps the
        // full font size while only the glyph mark is shrunk.
        val contentLayout = measureGroup(listOf(accent.content), context)

        // 宽重音符号类型
        val isWideAccent = accent.accentType in setOf(
            AccentType.WIDEHAT, AccentType.OVERRIGHTARROW,
            AccentType.OVERLEFTARROW, AccentType.OVERLINE, AccentType.UNDERLINE,
            AccentType.OVERBRACE, AccentType.UNDERBRACE,
            AccentType.OVERBRACKET, AccentType.UNDERBRACKET,
            AccentType.CANCEL, AccentType.BCANCEL, AccentType.XCANCEL
        )

        // 绘制宽重音、下划线、划线、箭头和多种括号
        if (isWideAccent) {
            // Wide kinds return early, so the glyph table and ratios below only ever see the
            // narrow kinds.
            return measureWideAccent(accent, contentLayout, context, density)
        }

        // 窄重音符号使用文字符号
        val accentChar = when (accent.accentType) {
            AccentType.HAT -> "^"
            AccentType.TILDE -> "~"
            AccentType.BAR -> "¯"
            AccentType.VEC -> "→"
            AccentType.DOT -> "˙"
            AccentType.DDOT -> "¨"
            AccentType.DDDOT -> "\u20DB" // combining three dots above
            AccentType.GRAVE -> "`"
            AccentType.ACUTE -> "´"
            AccentType.CHECK -> "ˇ"
            AccentType.BREVE -> "˘"
            AccentType.RING -> "˚"
            else -> ""
        }

        // The flag picks both the baseline shift and the drawing order in the returned layout.
        val isUnder = accent.accentType == AccentType.UNDERLINE || accent.accentType == AccentType.UNDERBRACE
        // Only the glyph is measured in this context; the height ratios below still multiply the
        // unshrunk context.fontSize.
        val accentCtx = context.shrink(0.8f) // 使用较小的字体
        val accentStyle = accentCtx.textStyle()
        val accentTextLayout = measurer.measure(AnnotatedString(accentChar), accentStyle)

        // 高度/偏移比例：(accentHeight, offsetGap) — 相对于 fontSize
        // accentHeight = 重音符号的高度，同时作为测量基线的上界
        // offsetGap = 重音符号向内容方向的下移量
        val (accentHeightRatio, offsetRatio) = when (accent.accentType) {
            // Each pair is scaled by the font size: at 20 px, HAT gets a 10.4 px box and a 2 px
            // downward shift.
            AccentType.HAT -> 0.52f to 0.10f
            AccentType.CHECK -> 0.52f to 0.10f
            AccentType.GRAVE -> 0.52f to 0.10f
            AccentType.ACUTE -> 0.52f to 0.10f
            AccentType.TILDE -> 0.48f to 0.13f
            AccentType.BREVE -> 0.48f to 0.13f
            AccentType.BAR -> 0.22f to 0.12f
            AccentType.VEC -> 0.46f to 0.00f
            AccentType.DOT -> 0.26f to 0.15f
            AccentType.DDOT -> 0.30f to 0.15f
            AccentType.DDDOT -> 0.30f to 0.15f
            AccentType.RING -> 0.26f to 0.15f
            else -> 0.45f to 0.24f
        }

        // accentHeight 按字号比例计算；测量基线不超过该高度
        val accentOwnTop = accentTextLayout.getLineTop(0)
        // The box height comes from the ratio, not from the measured glyph, so every kind of mark
        // reserves a fixed share of the font size.
        val accentHeight = with(density) { (context.fontSize * accentHeightRatio).toPx() }
        // The width is the whole laid-out text width in pixels, including any side bearings of the
        // glyph.
        val accentVisibleWidth = accentTextLayout.size.width

        // The glyph is wrapped as its own NodeLayout so its box can be positioned and centred the
        // same way as the content box.
        val accentLayout = NodeLayout(
            width = accentVisibleWidth.toFloat(),
            height = accentHeight,
            baseline = min(accentTextLayout.firstBaseline - accentOwnTop, accentHeight),
            draw = { x, y ->
                drawText(accentTextLayout, topLeft = Offset(x, y - accentOwnTop))
            }
        )

        // The wider of the two sets the width; the narrower one is centred inside it at draw time.
        val totalWidth = maxOf(contentLayout.width, accentLayout.width)

        // 重音下移量，最多为 accentHeight 的 90%
        val offsetGap = min(accentHeight * 0.90f, with(density) { (context.fontSize * offsetRatio).toPx() })
        // The content starts below the reserved box minus the shift, so the mark overlaps into the
        // content's top. With the HAT numbers above, the content starts 10.4 − 2 = 8.4 px down and
        // the layout grows by 8.4 px.
        val actualContentTop = accentHeight - offsetGap
        val totalHeight = contentLayout.height + actualContentTop

        // For marks above, the baseline moves down by the same amount the content moves, so it
        // stays on the content's text line.
        return NodeLayout(
            width = totalWidth,
            height = totalHeight,
            baseline = contentLayout.baseline + if (isUnder) 0f else actualContentTop,
            draw = { x, y ->
                val centerX = x + totalWidth / 2
                val contentX = centerX - contentLayout.width / 2
                // 斜体校正：上方重音向右偏移，
                // 使重音的视觉重心对齐基底符号的重心。
                val italicCorrection = if (!isUnder) {
                    // At 20 px this moves the mark 1.6 px to the right of the centre line.
                    with(density) { (context.fontSize * 0.08f).toPx() }
                } else 0f
                val accentCenterX = centerX - accentLayout.width / 2 + italicCorrection
                if (isUnder) {
                    // Below-marks put the content at the top edge and the glyph directly under the
                    // content's full height.
                    contentLayout.draw(this, contentX, y)
                    accentLayout.draw(this, accentCenterX, y + contentLayout.height)
                } else {
                    // The glyph is pushed down by offsetGap, and the content is drawn after it, so
                    // the content's pixels cover any overlap.
                    accentLayout.draw(this, accentCenterX, y + offsetGap)
                    contentLayout.draw(this, contentX, y + accentLayout.height - offsetGap)
                }
            }
        )
    }

    /**
     * Builds a layout exactly as wide as the content, with the mark drawn from stroked or filled
     * geometry rather than text. Its height adds the mark height, a gap and half a stroke to the
     * content height.
     */
    private fun measureWideAccent(
        node: LatexNode.Accent,
        contentLayout: NodeLayout,
        ctx: RenderContext,
        density: Density
    ): NodeLayout {
        // Unlike the narrow path, this flag also counts UNDERBRACKET, so that kind is placed under
        // its content.
        val isUnder = node.accentType == AccentType.UNDERLINE || node.accentType == AccentType.UNDERBRACE || node.accentType == AccentType.UNDERBRACKET
        val isArrowAccent = node.accentType == AccentType.OVERRIGHTARROW || node.accentType == AccentType.OVERLEFTARROW

        // 不同重音类型的笔画粗细
        val strokeWidth = with(density) {
            when (node.accentType) {
                AccentType.OVERLINE, AccentType.UNDERLINE -> 1.5f.dp.toPx()
                AccentType.OVERRIGHTARROW, AccentType.OVERLEFTARROW -> 1.5f.dp.toPx()
                AccentType.OVERBRACE, AccentType.UNDERBRACE,
                AccentType.OVERBRACKET, AccentType.UNDERBRACKET -> 1.2f.dp.toPx()
                else -> 1.5f.dp.toPx()
            }
        }
        // Half the stroke is added to the total height so the part of a stroke that extends past
        // the mark's box still falls inside the layout.
        val halfStroke = strokeWidth / 2f

        // Lines get a fixed 2 dp band, while braces, brackets and arrows scale with the font: at
        // 20 px a brace band is 6 px and an arrow band is 3.6 px.
        val accentHeight = with(density) {
            when (node.accentType) {
                AccentType.OVERLINE, AccentType.UNDERLINE -> 2.dp.toPx()
                AccentType.OVERBRACE, AccentType.UNDERBRACE -> (ctx.fontSize * 0.30f).toPx()
                AccentType.OVERBRACKET, AccentType.UNDERBRACKET -> (ctx.fontSize * 0.30f).toPx()
                AccentType.OVERRIGHTARROW, AccentType.OVERLEFTARROW -> (ctx.fontSize * 0.18f).toPx()
                else -> (ctx.fontSize * 0.30f).toPx()
            }
        }

        // 间隙更小，让符号紧贴公式
        val gap = with(density) {
            // At 20 px the gap is 0.4 px for arrows and 1.6 px for the other kinds.
            if (isArrowAccent) (ctx.fontSize * 0.02f).toPx()
            else (ctx.fontSize * 0.08f).toPx()
        }

        val w = contentLayout.width
        // At 20 px an overbrace adds 6 + 1.6 + 0.6 / 2 × density px, with 1.2 dp as the stroke
        // width, to the content height.
        val totalHeight = contentLayout.height + accentHeight + gap + halfStroke

        // Build the accent shape
        val accentPath = when (node.accentType) {
            // An open three-point polyline: bottom-left corner, apex at the top centre,
            // bottom-right corner; it is stroked, never filled.
            AccentType.WIDEHAT -> Path().apply {
                moveTo(0f, accentHeight)
                lineTo(w / 2, 0f)
                lineTo(w, accentHeight)
            }
            // The brace is built in path coordinates with the top of the band at 0, and is later
            // translated to the draw position.
            AccentType.OVERBRACE -> {
                val left = 0f; val right = w; val center = w / 2
                val top = 0f; val bottom = accentHeight
                val tipLength = accentHeight * 0.25f
                // The shoulder sits a quarter of the band below the top: for a 6 px band,
                // tipLength is 1.5 and the shoulder is at y = 1.5, so the end curves climb 4.5 px
                // and the centre tip climbs 1.5 px.
                val shoulderY = top + tipLength
                // Capping the radius at a quarter of the width lets both end curves and the tip
                // fit. For w = 8 and accentHeight = 6 the radius is 2, and both horizontal runs
                // shrink to zero length.
                val curveR = min(w / 4, accentHeight)
                Path().apply {
                    // Start at bottom-left tip
                    moveTo(left, bottom)
                    // Left curve up to shoulder
                    cubicTo(left, bottom - (bottom - shoulderY) * 0.6f,
                        left + curveR * 0.4f, shoulderY, left + curveR, shoulderY)
                    // Horizontal to center tip
                    lineTo(center - curveR, shoulderY)
                    // Tip curve left part
                    cubicTo(center - curveR * 0.4f, shoulderY,
                        center, shoulderY - tipLength * 0.6f, center, top)
                    // Tip curve right part
                    cubicTo(center, shoulderY - tipLength * 0.6f,
                        center + curveR * 0.4f, shoulderY, center + curveR, shoulderY)
                    // Horizontal to right curve
                    lineTo(right - curveR, shoulderY)
                    // Right curve down to tip
                    cubicTo(right - curveR * 0.4f, shoulderY,
                        right, bottom - (bottom - shoulderY) * 0.6f, right, bottom)
                }
            }
            // This is the overbrace mirrored vertically: the ends start at the top and the centre
            // tip points down to the bottom edge.
            AccentType.UNDERBRACE -> {
                val left = 0f; val right = w; val center = w / 2
                val top = 0f; val bottom = accentHeight
                val tipLength = accentHeight * 0.25f
                // For a 6 px band the shoulder is at y = 4.5, leaving the 1.5 px tip below it.
                val shoulderY = bottom - tipLength
                val curveR = min(w / 4, accentHeight)
                Path().apply {
                    // Start at top-left tip
                    moveTo(left, top)
                    // Left curve down to shoulder
                    cubicTo(left, top + (shoulderY - top) * 0.6f,
                        left + curveR * 0.4f, shoulderY, left + curveR, shoulderY)
                    // Horizontal to center tip
                    lineTo(center - curveR, shoulderY)
                    // Tip curve left part
                    cubicTo(center - curveR * 0.4f, shoulderY,
                        center, shoulderY + tipLength * 0.6f, center, bottom)
                    // Tip curve right part
                    cubicTo(center, shoulderY + tipLength * 0.6f,
                        center + curveR * 0.4f, shoulderY, center + curveR, shoulderY)
                    // Horizontal to right curve
                    lineTo(right - curveR, shoulderY)
                    // Right curve up to tip
                    cubicTo(right - curveR * 0.4f, shoulderY,
                        right, top + (shoulderY - top) * 0.6f, right, top)
                }
            }
            AccentType.OVERRIGHTARROW -> {
                // Only the head is built as a path; the shaft is drawn separately as a line at
                // draw time.
                val headSize = with(density) { 4.dp.toPx() }
                // A closed triangle whose point touches the right edge at mid-band, with a base 4
                // dp wide and 4 dp tall set back by headSize.
                Path().apply {
                    // Right arrow head
                    moveTo(w, accentHeight / 2)
                    lineTo(w - headSize, accentHeight / 2 - headSize / 2)
                    lineTo(w - headSize, accentHeight / 2 + headSize / 2)
                    close()
                }
            }
            AccentType.OVERLEFTARROW -> {
                // This mirrors the right arrow, with the triangle's point on the left edge at x =
                // 0.
                val headSize = with(density) { 4.dp.toPx() }
                Path().apply {
                    // Left arrow head
                    moveTo(0f, accentHeight / 2)
                    lineTo(headSize, accentHeight / 2 - headSize / 2)
                    lineTo(headSize, accentHeight / 2 + headSize / 2)
                    close()
                }
            }
            // Three stroked segments: down the left side, across the top, down the right side, so
            // the bracket opens downward.
            AccentType.OVERBRACKET -> Path().apply {
                // Top bracket ⎴
                moveTo(0f, accentHeight)
                lineTo(0f, 0f)
                lineTo(w, 0f)
                lineTo(w, accentHeight)
            }
            // The same outline flipped, so the bracket opens upward and its crossbar lies at the
            // bottom of the band.
            AccentType.UNDERBRACKET -> Path().apply {
                // Bottom bracket ⎵
                moveTo(0f, 0f)
                lineTo(0f, accentHeight)
                lineTo(w, accentHeight)
                lineTo(w, 0f)
            }
            else -> null
        }

        // The baseline moves down by the mark band plus the gap only for marks above the content;
        // the half-stroke allowance stays at the bottom of the layout.
        return NodeLayout(
            width = w,
            height = totalHeight,
            baseline = contentLayout.baseline + if (isUnder) 0f else accentHeight + gap,
            draw = { x, y ->
                val accentY = if (isUnder) y + contentLayout.height + gap else y
                val contentY = if (isUnder) y else y + accentHeight + gap

                when (node.accentType) {
                    // The shared path is translated so its origin lands at (x, accentY) and then
                    // stroked in the context colour.
                    AccentType.WIDEHAT, AccentType.OVERBRACE, AccentType.UNDERBRACE,
                    AccentType.OVERBRACKET, AccentType.UNDERBRACKET -> {
                        // Draw accent path as a stroke
                        if (accentPath != null) {
                            withTransform({ translate(x, accentY) }) {
                                drawPath(accentPath, ctx.color, style = Stroke(width = strokeWidth))
                            }
                        }
                    }
                    // The shaft runs the full content width through the band's middle; the head
                    // triangle is then filled on top of it.
                    AccentType.OVERRIGHTARROW, AccentType.OVERLEFTARROW -> {
                        // Horizontal line
                        drawLine(ctx.color, Offset(x, accentY + accentHeight / 2), Offset(x + w, accentY + accentHeight / 2), strokeWidth)
                        if (accentPath != null) {
                            withTransform({ translate(x, accentY) }) {
                                // With no style given, the head is filled instead of stroked.
                                drawPath(accentPath, ctx.color)
                            }
                        }
                    }
                    AccentType.OVERLINE, AccentType.UNDERLINE -> {
                        // The line is drawn half a stroke below accentY so the top edge of the
                        // stroke sits on accentY.
                        drawLine(ctx.color, Offset(x, accentY + halfStroke), Offset(x + w, accentY + halfStroke), strokeWidth)
                    }
                    // The cancel kinds draw across the content's own box, so they span exactly the
                    // content's width and height.
                    AccentType.CANCEL -> {
                        // 从左下到右上绘制对角斜线
                        drawLine(ctx.color, Offset(x, contentY + contentLayout.height), Offset(x + w, contentY), strokeWidth)
                    }
                    AccentType.BCANCEL -> {
                        // 从左上到右下绘制对角斜线
                        drawLine(ctx.color, Offset(x, contentY), Offset(x + w, contentY + contentLayout.height), strokeWidth)
                    }
                    AccentType.XCANCEL -> {
                        // 叉号划线：左下→右上 + 左上→右下
                        drawLine(ctx.color, Offset(x, contentY + contentLayout.height), Offset(x + w, contentY), strokeWidth)
                        drawLine(ctx.color, Offset(x, contentY), Offset(x + w, contentY + contentLayout.height), strokeWidth)
                    }
                    else -> {}
                }

                contentLayout.draw(this, x, contentY)
            }
        )
    }
}
