package com.hrm.latex.renderer.layout

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * A measured node: its size, its baseline from the top, and how to draw it with its top left at
 * (x, y).
 */
class NodeLayout(
    val width: Float,
    val height: Float,
    val baseline: Float,
    val draw: DrawScope.(x: Float, y: Float) -> Unit,
)
