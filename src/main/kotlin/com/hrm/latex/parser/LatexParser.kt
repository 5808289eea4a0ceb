/*
 * Turns a LaTeX math string into a LatexNode tree by recursive descent over one shared cursor,
 * pos. parse calls parseList, which reads atoms in a loop and hands off to parseGroup,
 * parseArgument, readCommand and parseCommand; each one moves pos past what it consumed. Every
 * node records the source range it came from. A script attaches to the node just before it, and
 * \atop turns the whole list it is in into a ruleless fraction.
 */
package com.hrm.latex.parser

import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.parser.model.LatexNode.Accent.AccentType
import com.hrm.latex.parser.model.LatexNode.Fraction.FractionStyle
import com.hrm.latex.parser.model.SourceRange

/**
 * The message gets " at <position>" appended, and callers can also read the position on its own.
 */
class LatexParseException(message: String, val position: Int) : Exception("$message at $position")

/**
 * Parses LaTeX math into a [LatexNode.Document]. An unknown command, an unbalanced brace, or a
 * command, `^` or `_` without its argument throws [LatexParseException].
 */
class LatexParser private constructor(private val source: String) {
    /**
     * The offset of the next unread character; all parse functions share it, and it only moves
     * forward.
     */
    private var pos = 0

    companion object {
        /**
         * An accent's command is its enum name in lowercase, so HAT becomes "hat" and OVERLINE
         * becomes "overline"; RING is the one exception and is spelled "mathring".
         */
        private val ACCENTS = AccentType.entries.associateBy { if (it == AccentType.RING) "mathring" else it.name.lowercase() }
        private val FRACTIONS = mapOf(
            "frac" to FractionStyle.NORMAL, "dfrac" to FractionStyle.DISPLAY,
            "tfrac" to FractionStyle.TEXT, "cfrac" to FractionStyle.CONTINUED,
        )
        private val SYMBOLS = mapOf("int" to "\u222B", "," to "\u2009")

        fun parse(source: String): LatexNode.Document {
            val parser = LatexParser(source)
            val children = parser.parseList(0)
            // parseList stops at a '}' or at the end, so stopping early means the top level found
            // a '}' with no '{'. For example, "a}" stops at 1, which is less than 2.
            if (parser.pos < source.length) throw LatexParseException("Unmatched }", parser.pos)
            return LatexNode.Document(children, SourceRange(0, source.length))
        }
    }

    /** Atoms up to a `}` or the end; a `\atop` makes them one ruleless fraction. */
    private fun parseList(listStart: Int): List<LatexNode> {
        val nodes = mutableListOf<LatexNode>()
        var atop: IntArray? = null // node count before it, its start, its end
        while (true) {
            // Whitespace is skipped and never becomes a node, so "a b" gives two Text nodes.
            while (pos < source.length && source[pos].isWhitespace()) pos++
            if (pos >= source.length || source[pos] == '}') break
            val start = pos
            when (source[pos]) {
                '{' -> nodes += parseGroup()
                '^', '_' -> {
                    val isSuperscript = source[pos++] == '^'
                    val argument = parseArgument()
                    // A script takes as its base only a node that comes after the \atop split.
                    // With no such node, as in "^2", the base is an empty group at the marker.
                    val last = if (nodes.size > (atop?.get(0) ?: 0)) nodes.removeLast() else null
                    val script = last as? LatexNode.Script
                    val base = last ?: LatexNode.Group(emptyList(), SourceRange(start, start))
                    // A script of the other kind fills in the existing Script, so "x^2_1" becomes
                    // one node. A repeated kind nests instead: in "x^2^3", the first Script
                    // becomes the base of a new one. The range runs from the base's start to past
                    // the argument.
                    nodes += when {
                        script != null && isSuperscript && script.superscript == null -> script.copy(superscript = argument)
                        script != null && !isSuperscript && script.subscript == null -> script.copy(subscript = argument)
                        isSuperscript -> LatexNode.Script(base, superscript = argument)
                        else -> LatexNode.Script(base, subscript = argument)
                    }.copy(sourceRange = SourceRange(base.sourceRange!!.start, pos))
                }
                '\\' -> {
                    val name = readCommand()
                    // \atop adds no node; it records the node count and its own start and end, so
                    // the list can be split once it ends.
                    if (name == "atop") atop = intArrayOf(nodes.size, start, pos) else nodes += parseCommand(name, start)
                }
                else -> nodes += LatexNode.Text(source[pos++].toString(), SourceRange(start, pos))
            }
        }
        // Tracing "{a \atop b}": split is [1, 3, 8], so the numerator is Group[a] spanning 1–3,
        // the denominator is Group[b] spanning 8–10, and the fraction spans 1–10.
        val split = atop ?: return nodes
        return listOf(
            LatexNode.Fraction(
                LatexNode.Group(nodes.subList(0, split[0]).toList(), SourceRange(listStart, split[1])),
                LatexNode.Group(nodes.subList(split[0], nodes.size).toList(), SourceRange(split[2], pos)),
                FractionStyle.RULELESS,
                SourceRange(listStart, pos),
            ),
        )
    }

    private fun parseGroup(): LatexNode.Group {
        val start = pos++
        val children = parseList(start + 1)
        // If parseList reaches the end with no '}', the error is reported at the opening '{'.
        if (pos >= source.length) throw LatexParseException("Missing }", start)
        // Consuming the '}' here makes the group's range include both braces.
        pos++
        return LatexNode.Group(children, SourceRange(start, pos))
    }

    /** A `{…}` group or a single character. */
    private fun parseArgument(): LatexNode {
        while (pos < source.length && source[pos].isWhitespace()) pos++
        return when (source.getOrNull(pos)) {
            // A command cannot be a bare argument, so "x^\alpha" throws and has to be written
            // "x^{\alpha}"; "x^" and "\frac{a}" also throw.
            null, '}', '^', '_', '\\' -> throw LatexParseException("Missing argument", pos)
            '{' -> parseGroup()
            else -> LatexNode.Text(source[pos].toString(), SourceRange(pos, ++pos))
        }
    }

    /** Reads `\name` (letters) or `\c` (one other character) and returns the name. */
    private fun readCommand(): String {
        val start = ++pos
        // A non-letter after the backslash is a one-character command, so "\," gives ",".
        if (pos < source.length && !source[pos].isLetter()) return source[pos++].toString()
        // Letters are read greedily, so "\fracab" reads "fracab" and fails as an unknown command.
        while (pos < source.length && source[pos].isLetter()) pos++
        return source.substring(start, pos)
    }

    /**
     * The tables are checked in order: accents, then fractions, then symbols. Because
     * SourceRange(start, pos) is evaluated after the arguments are parsed, a node's range runs
     * from the backslash to the end of its last argument.
     */
    private fun parseCommand(name: String, start: Int): LatexNode {
        ACCENTS[name]?.let { return LatexNode.Accent(parseArgument(), it, SourceRange(start, pos)) }
        // Arguments are evaluated left to right, so the numerator is parsed before the
        // denominator.
        FRACTIONS[name]?.let { return LatexNode.Fraction(parseArgument(), parseArgument(), it, SourceRange(start, pos)) }
        SYMBOLS[name]?.let { return LatexNode.Text(it, SourceRange(start, pos)) }
        throw LatexParseException("Unknown command \\$name", start)
    }
}
