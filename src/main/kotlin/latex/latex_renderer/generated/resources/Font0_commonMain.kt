/*
 * Declares 21 font resources as lazily built extension properties, each naming one font file under
 * a shared resource directory, plus a function that registers every one of them in a
 * caller-supplied map. The registration function reads each property in turn. That read builds the
 * FontResource on first use, and the function stores it under a key equal to the property name. No
 * call order is needed: each property is independent, and the map only gathers them.
 */
package latex.latex_renderer.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix for every path below, so each path expands to MD + "font/" + file name, e.g.
 * "composeResources/latex.latex_renderer.generated.resources/font/katex_ams_regular.ttf". Editing
 * this moves all 21 fonts at once.
 */
private const val MD: String = "composeResources/latex.latex_renderer.generated.resources/"

/**
 * The lazy delegate builds the FontResource on first access and returns the same instance after
 * that. Its default mode synchronizes that first build across threads. The single ResourceItem has
 * an empty first set, so one file serves every environment.
 */
val Res.font.katex_ams_regular: FontResource by
    lazy { FontResource("font:katex_ams_regular", setOf(ResourceItem(setOf(), "${MD}font/katex_ams_regular.ttf", -1, -1)) ) }

/**
 * Bold and regular faces of a family are separate properties with separate files. Nothing here
 * derives one from the other, so adding a weight means adding a property and a map entry.
 */
val Res.font.katex_caligraphic_bold: FontResource by
    lazy { FontResource("font:katex_caligraphic_bold",
            setOf(ResourceItem(setOf(), "${MD}font/katex_caligraphic_bold.ttf", -1, -1)) ) }

val Res.font.katex_caligraphic_regular: FontResource by
    lazy { FontResource("font:katex_caligraphic_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_caligraphic_regular.ttf", -1, -1)) ) }

val Res.font.katex_fraktur_bold: FontResource by
    lazy { FontResource("font:katex_fraktur_bold",
            setOf(ResourceItem(setOf(), "${MD}font/katex_fraktur_bold.ttf", -1, -1)) ) }

val Res.font.katex_fraktur_regular: FontResource by
    lazy { FontResource("font:katex_fraktur_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_fraktur_regular.ttf", -1, -1)) ) }

val Res.font.katex_main_bold: FontResource by
    lazy { FontResource("font:katex_main_bold",
            setOf(ResourceItem(setOf(), "${MD}font/katex_main_bold.ttf", -1, -1)) ) }

val Res.font.katex_main_bolditalic: FontResource by
    lazy { FontResource("font:katex_main_bolditalic",
            setOf(ResourceItem(setOf(), "${MD}font/katex_main_bolditalic.ttf", -1, -1)) ) }

val Res.font.katex_main_italic: FontResource by
    lazy { FontResource("font:katex_main_italic",
            setOf(ResourceItem(setOf(), "${MD}font/katex_main_italic.ttf", -1, -1)) ) }

val Res.font.katex_main_regular: FontResource by
    lazy { FontResource("font:katex_main_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_main_regular.ttf", -1, -1)) ) }

/**
 * Math italic has a bold variant here but no plain-regular file in this list. Callers must pick
 * from the names that are present.
 */
val Res.font.katex_math_bolditalic: FontResource by
    lazy { FontResource("font:katex_math_bolditalic",
            setOf(ResourceItem(setOf(), "${MD}font/katex_math_bolditalic.ttf", -1, -1)) ) }

val Res.font.katex_math_italic: FontResource by
    lazy { FontResource("font:katex_math_italic",
            setOf(ResourceItem(setOf(), "${MD}font/katex_math_italic.ttf", -1, -1)) ) }

val Res.font.katex_sansserif_bold: FontResource by
    lazy { FontResource("font:katex_sansserif_bold",
            setOf(ResourceItem(setOf(), "${MD}font/katex_sansserif_bold.ttf", -1, -1)) ) }

val Res.font.katex_sansserif_italic: FontResource by
    lazy { FontResource("font:katex_sansserif_italic",
            setOf(ResourceItem(setOf(), "${MD}font/katex_sansserif_italic.ttf", -1, -1)) ) }

val Res.font.katex_sansserif_regular: FontResource by
    lazy { FontResource("font:katex_sansserif_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_sansserif_regular.ttf", -1, -1)) ) }

val Res.font.katex_script_regular: FontResource by
    lazy { FontResource("font:katex_script_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_script_regular.ttf", -1, -1)) ) }

/**
 * The four size faces follow the same pattern; only the digit in the name and the path changes.
 */
val Res.font.katex_size1_regular: FontResource by
    lazy { FontResource("font:katex_size1_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_size1_regular.ttf", -1, -1)) ) }

val Res.font.katex_size2_regular: FontResource by
    lazy { FontResource("font:katex_size2_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_size2_regular.ttf", -1, -1)) ) }

val Res.font.katex_size3_regular: FontResource by
    lazy { FontResource("font:katex_size3_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_size3_regular.ttf", -1, -1)) ) }

val Res.font.katex_size4_regular: FontResource by
    lazy { FontResource("font:katex_size4_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_size4_regular.ttf", -1, -1)) ) }

val Res.font.katex_typewriter_regular: FontResource by
    lazy { FontResource("font:katex_typewriter_regular",
            setOf(ResourceItem(setOf(), "${MD}font/katex_typewriter_regular.ttf", -1, -1)) ) }

/**
 * This is the only entry whose file name differs from its resource name. The name uses an
 * underscore, but the file is "latinmodern-math.otf" with a hyphen and an .otf extension, so
 * renaming must keep both spellings in step.
 */
val Res.font.latinmodern_math: FontResource by
    lazy { FontResource("font:latinmodern_math",
            setOf(ResourceItem(setOf(), "${MD}font/latinmodern-math.otf", -1, -1)) ) }

/**
 * Callers must opt in to InternalResourceApi. Being internal, this function is visible only inside
 * its module.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Each get of Res.font.x here triggers that property's lazy build, so one call constructs all 21
  // resources. Map.put replaces any entry already under the same key.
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
  // The key here is "latinmodern_math", matching the property name, not the hyphenated file name
  // on disk.
  map.put("latinmodern_math", Res.font.latinmodern_math)
}
