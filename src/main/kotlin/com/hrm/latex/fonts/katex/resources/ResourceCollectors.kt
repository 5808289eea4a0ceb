/*
 * Declares, for each kind of compose resource, a map from name to resource as an extension on Res;
 * each platform supplies its own actual declaration.
 */
package com.hrm.latex.fonts.katex.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/** Every resource of this module by name, one map a kind; ActualResourceCollectors.kt fills them. */
public expect val Res.allDrawableResources: Map<String, DrawableResource>

/**
 * A name with no resource of that kind is simply absent from the map.
 */
public expect val Res.allStringResources: Map<String, StringResource>

public expect val Res.allStringArrayResources: Map<String, StringArrayResource>

public expect val Res.allPluralStringResources: Map<String, PluralStringResource>

public expect val Res.allFontResources: Map<String, FontResource>
