/*
 * Anchors this module's resources: the empty nested objects receive extension properties, and two
 * helpers prefix a relative path with MD.
 */
@file:OptIn(InternalResourceApi::class)

package com.hrm.latex.fonts.katex.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  private const val MD = "composeResources/com.hrm.latex.fonts.katex.resources/"

  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  /**
   * This suspends while loading. For example, "font/katex_main_regular.ttf" reads the file that
   * the matching font item names.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("${MD}${path}")

  public fun getUri(path: String): String = getResourceUri("${MD}${path}")
}
