/*
 * Supplies the platform implementations of the name-keyed resource maps on Res. The drawable,
 * string, string-array and plural maps are empty, and the font map is filled from
 * _collectCommonMainFont0Resources.
 */
@file:OptIn(InternalResourceApi::class)

package com.hrm.latex.fonts.katex.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

public actual val Res.allDrawableResources: Map<String, DrawableResource> by lazy { mutableMapOf() }

public actual val Res.allStringResources: Map<String, StringResource> by lazy { mutableMapOf() }

public actual val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy { mutableMapOf() }

public actual val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy { mutableMapOf() }

/**
 * The lazy block runs once, on first read, and every later read returns that same map holding all
 * twenty fonts.
 */
public actual val Res.allFontResources: Map<String, FontResource> by lazy { 
    mutableMapOf<String, FontResource>().also { _collectCommonMainFont0Resources(it) } 
}
