package com.hrm.latex.parser.model

/**
 * The characters [start] (inclusive) to [end] (exclusive) of the source that a node came from.
 */
data class SourceRange(val start: Int, val end: Int) {
    val length: Int get() = end - start
}

/**
 * The parsed formula. Every node carries the [SourceRange] of the characters it came from.
 */
sealed class LatexNode {
    abstract val sourceRange: SourceRange?

    /** The whole source. */
    data class Document(val children: List<LatexNode>, override val sourceRange: SourceRange? = null) : LatexNode()

    /** A `{…}` group, or one side of `\atop`. */
    data class Group(val children: List<LatexNode>, override val sourceRange: SourceRange? = null) : LatexNode()

    /** One drawn character: a source character, or the glyph of `\int` or `\,`. */
    data class Text(val text: String, override val sourceRange: SourceRange? = null) : LatexNode()

    /** A base with a superscript, a subscript or both. */
    data class Script(
        val base: LatexNode,
        val superscript: LatexNode? = null,
        val subscript: LatexNode? = null,
        override val sourceRange: SourceRange? = null,
    ) : LatexNode()

    data class Accent(val content: LatexNode, val accentType: AccentType, override val sourceRange: SourceRange? = null) :
        LatexNode() {
        enum class AccentType {
            HAT, TILDE, BAR, VEC, DOT, DDOT, DDDOT, GRAVE, ACUTE, CHECK, BREVE, RING, WIDEHAT,
            OVERRIGHTARROW, OVERLEFTARROW, OVERLINE, UNDERLINE, OVERBRACE, UNDERBRACE,
            OVERBRACKET, UNDERBRACKET, CANCEL, BCANCEL, XCANCEL,
        }
    }

    data class Fraction(
        val numerator: LatexNode,
        val denominator: LatexNode,
        val style: FractionStyle = FractionStyle.NORMAL,
        override val sourceRange: SourceRange? = null,
    ) : LatexNode() {
        enum class FractionStyle { NORMAL, DISPLAY, TEXT, CONTINUED, RULELESS }
    }
}
