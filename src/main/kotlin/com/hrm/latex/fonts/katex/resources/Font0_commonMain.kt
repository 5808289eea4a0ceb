/*
 * Declares twenty lazily built FontResource handles, one for each katex_* .ttf file under this
 * module's resource folder, each as an extension property on Res.font. On its first read, each
 * property creates a FontResource whose id is "font:" plus its name. That resource has one
 * ResourceItem, which points at MD + "font/<name>.ttf". _collectCommonMainFont0Resources reads
 * every property and stores it in a caller's map under the bare name, and Res.allFontResources in
 * ActualResourceCollectors is filled that way. Nothing here reads font bytes.
 */
@file:OptIn(InternalResourceApi::class)

package com.hrm.latex.fonts.katex.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This must match the private MD in Res, so that Res.readBytes("font/katex_main_regular.ttf")
 * reaches the same file that the katex_main_regular item names.
 */
private const val MD: String = "composeResources/com.hrm.latex.fonts.katex.resources/"

@delegate:ResourceContentHash(-1216499767)
public val Res.font.katex_ams_regular: FontResource by lazy {
      // The default lazy mode is synchronized, so concurrent first reads still create one
      // FontResource, and later reads return it. Its single item has an empty qualifier set, so
      // there are no variants of the file to choose among.
      FontResource("font:katex_ams_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_ams_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-385668497)
public val Res.font.katex_caligraphic_bold: FontResource by lazy {
      FontResource("font:katex_caligraphic_bold", setOf(
        ResourceItem(setOf(), "${MD}font/katex_caligraphic_bold.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1576133213)
public val Res.font.katex_caligraphic_regular: FontResource by lazy {
      FontResource("font:katex_caligraphic_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_caligraphic_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1116743505)
public val Res.font.katex_fraktur_bold: FontResource by lazy {
      FontResource("font:katex_fraktur_bold", setOf(
        ResourceItem(setOf(), "${MD}font/katex_fraktur_bold.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(981947904)
public val Res.font.katex_fraktur_regular: FontResource by lazy {
      FontResource("font:katex_fraktur_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_fraktur_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(47638085)
public val Res.font.katex_main_bold: FontResource by lazy {
      FontResource("font:katex_main_bold", setOf(
        ResourceItem(setOf(), "${MD}font/katex_main_bold.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1440866720)
public val Res.font.katex_main_bolditalic: FontResource by lazy {
      FontResource("font:katex_main_bolditalic", setOf(
        ResourceItem(setOf(), "${MD}font/katex_main_bolditalic.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-565981126)
public val Res.font.katex_main_italic: FontResource by lazy {
      FontResource("font:katex_main_italic", setOf(
        ResourceItem(setOf(), "${MD}font/katex_main_italic.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(268678229)
public val Res.font.katex_main_regular: FontResource by lazy {
      FontResource("font:katex_main_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_main_regular.ttf", -1, -1),
      ))
    }

/**
 * The property name, the id after "font:", the file stem and the collector key all use one string,
 * here katex_math_bolditalic. Changing only one of them makes the key, the id or the path disagree
 * with the rest.
 */
@delegate:ResourceContentHash(1509800416)
public val Res.font.katex_math_bolditalic: FontResource by lazy {
      FontResource("font:katex_math_bolditalic", setOf(
        ResourceItem(setOf(), "${MD}font/katex_math_bolditalic.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2112519845)
public val Res.font.katex_math_italic: FontResource by lazy {
      FontResource("font:katex_math_italic", setOf(
        ResourceItem(setOf(), "${MD}font/katex_math_italic.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(116344132)
public val Res.font.katex_sansserif_bold: FontResource by lazy {
      FontResource("font:katex_sansserif_bold", setOf(
        ResourceItem(setOf(), "${MD}font/katex_sansserif_bold.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1113988500)
public val Res.font.katex_sansserif_italic: FontResource by lazy {
      FontResource("font:katex_sansserif_italic", setOf(
        ResourceItem(setOf(), "${MD}font/katex_sansserif_italic.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1998992871)
public val Res.font.katex_sansserif_regular: FontResource by lazy {
      FontResource("font:katex_sansserif_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_sansserif_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(352252345)
public val Res.font.katex_script_regular: FontResource by lazy {
      FontResource("font:katex_script_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_script_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1145657309)
public val Res.font.katex_size1_regular: FontResource by lazy {
      FontResource("font:katex_size1_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_size1_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1156882023)
public val Res.font.katex_size2_regular: FontResource by lazy {
      FontResource("font:katex_size2_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_size2_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1657133980)
public val Res.font.katex_size3_regular: FontResource by lazy {
      FontResource("font:katex_size3_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_size3_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(844633877)
public val Res.font.katex_size4_regular: FontResource by lazy {
      FontResource("font:katex_size4_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_size4_regular.ttf", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1847882796)
public val Res.font.katex_typewriter_regular: FontResource by lazy {
      FontResource("font:katex_typewriter_regular", setOf(
        ResourceItem(setOf(), "${MD}font/katex_typewriter_regular.ttf", -1, -1),
      ))
    }

/**
 * Reading each Res.font property forces its lazy block, so one call builds all twenty FontResource
 * objects. Keys drop the "font:" prefix: the key "katex_main_regular" maps to a resource whose id
 * is "font:katex_main_regular". put replaces any existing entry under the same key, and the twenty
 * keys here are distinct.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // The map passed in by allFontResources comes from mutableMapOf, which keeps insertion order, so
  // iterating it yields the fonts in this alphabetical order.
  map.put("katex_ams_regular", Res.font.katex_ams_regular)
  map.put("katex_caligraphic_bold", Res.font.katex_caligraphic_bold)
  map.put("katex_caligraphic_regular", Res.font.katex_caligraphic_regular)
  map.put("katex_fraktur_bold", Res.font.katex_fraktur_bold)
  map.put("katex_fraktur_regular", Res.font.katex_fraktur_regular)
  map.put("katex_main_bold", Res.font.katex_main_bold)
  map.put("katex_main_bolditalic", Res.font.katex_main_bolditalic)
  map.put("katex_main_italic", Res.font.katex_main_italic)
  map.put("katex_main_regular", Res.font.katex_main_regular)
  map.put("katex_math_bolditalic", Res.font.katex_math_bolditalic)
  map.put("katex_math_italic", Res.font.katex_math_italic)
  map.put("katex_sansserif_bold", Res.font.katex_sansserif_bold)
  map.put("katex_sansserif_italic", Res.font.katex_sansserif_italic)
  map.put("katex_sansserif_regular", Res.font.katex_sansserif_regular)
  map.put("katex_script_regular", Res.font.katex_script_regular)
  map.put("katex_size1_regular", Res.font.katex_size1_regular)
  map.put("katex_size2_regular", Res.font.katex_size2_regular)
  map.put("katex_size3_regular", Res.font.katex_size3_regular)
  map.put("katex_size4_regular", Res.font.katex_size4_regular)
  map.put("katex_typewriter_regular", Res.font.katex_typewriter_regular)
}
