package com.hrm.latex.renderer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toPixelMap

/** An image's pixels, row by row. */
fun ImageBitmap.pixels(): List<Color> = toPixelMap().let { map -> List(width * height) { map[it % width, it / width] } }
