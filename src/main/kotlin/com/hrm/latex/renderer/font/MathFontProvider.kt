package com.hrm.latex.renderer.font

import java.nio.ByteBuffer

/**
 * The OpenType MATH constants of the math font, in font units, and the font's units per em.
 * [read] takes the bytes of a font file and gives null for a font with no MATH table.
 */
class MathFontProvider(
    val unitsPerEm: Int,
    private val fractionRuleThickness: Int,
    private val fractionNumeratorGapMin: Int,
) {
    fun fractionRuleThickness(fontSizePx: Float): Float = fractionRuleThickness * fontSizePx / unitsPerEm

    fun fractionNumeratorGap(fontSizePx: Float): Float = fractionNumeratorGapMin * fontSizePx / unitsPerEm

    companion object {
        // Offsets of the MathValueRecords in the MathConstants table.
        private const val FRACTION_NUMERATOR_GAP_MIN = 136
        private const val FRACTION_RULE_THICKNESS = 144

        fun read(bytes: ByteArray): MathFontProvider? {
            val buffer = ByteBuffer.wrap(bytes)
            val tables = (0 until buffer.getShort(4).toInt()).associate { i ->
                val record = 12 + 16 * i
                String(bytes, record, 4, Charsets.ISO_8859_1) to buffer.getInt(record + 8)
            }
            val head = tables["head"] ?: return null
            val math = tables["MATH"] ?: return null
            val constants = math + (buffer.getShort(math + 4).toInt() and 0xFFFF)
            return MathFontProvider(
                unitsPerEm = buffer.getShort(head + 18).toInt() and 0xFFFF,
                fractionRuleThickness = buffer.getShort(constants + FRACTION_RULE_THICKNESS).toInt(),
                fractionNumeratorGapMin = buffer.getShort(constants + FRACTION_NUMERATOR_GAP_MIN).toInt(),
            )
        }
    }
}
