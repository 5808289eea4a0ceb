/*
 * Animates a rendered LaTeX formula whenever its source string changes. AnimatedLatex hands the
 * string to AnimatedContent as the target state, and each state is drawn by Latex. buildTransition
 * turns a LatexAnimationConfig into the enter and exit animations, and every animation uses the
 * same durationMillis.
 */
package com.hrm.latex.renderer

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.hrm.latex.renderer.model.LatexConfig

/**
 * 带动画过渡的 LaTeX 渲染组件。
 *
 * 当 [latex] 内容改变时，自动以指定的动画效果切换显示新旧内容。
 *
 * ```kotlin
 * var step by remember { mutableIntStateOf(0) }
 * val steps = listOf("x + 1", "\\frac{d}{dx}(x^2)", "\\int_0^1 x\\,dx")
 *
 * AnimatedLatex(
 *     latex = steps[step],
 *     animationConfig = LatexAnimationConfig(transition = LatexTransition.FADE_SLIDE),
 * )
 * ```
 *
 * @param latex LaTeX 源字符串
 * @param modifier 修饰符
 * @param config LaTeX 渲染配置
 * @param animationConfig 动画配置
 * @param isDarkTheme 是否深色模式
 */
@Composable
fun AnimatedLatex(
    latex: String,
    modifier: Modifier = Modifier,
    config: LatexConfig = LatexConfig(),
    animationConfig: LatexAnimationConfig = LatexAnimationConfig(),
    isDarkTheme: Boolean = isSystemInDarkTheme()
) {
    // Remembered with animationConfig as the key, so the spec lambda is rebuilt only when the
    // config changes and not on every recomposition.
    val transitionSpec: AnimatedContentTransitionScope<String>.() -> ContentTransform = remember(animationConfig) {
        {
            buildTransition(animationConfig)
        }
    }

    // The transition runs only when latex changes. Setting the same string again plays no
    // animation.
    AnimatedContent(
        targetState = latex,
        modifier = modifier,
        transitionSpec = transitionSpec,
        label = "AnimatedLatex"
    ) { targetLatex ->
        Latex(
            latex = targetLatex,
            config = config,
            isDarkTheme = isDarkTheme
        )
    }
}

/**
 * All four branches use tween(durationMillis) for both sides, so the old and new content animate
 * over the same time.
 */
private fun buildTransition(config: LatexAnimationConfig): ContentTransform = when (config.transition) {
    LatexTransition.CROSSFADE -> {
        fadeIn(tween(config.durationMillis)).togetherWith(
            fadeOut(tween(config.durationMillis))
        )
    }

    LatexTransition.SLIDE_UP -> {
        // A positive y offset is downward. With a height of 60 px, the new formula enters from 60
        // px below and the old one leaves toward -60 px, above.
        slideInVertically(tween(config.durationMillis)) { height -> height } togetherWith
            slideOutVertically(tween(config.durationMillis)) { height -> -height }
    }

    LatexTransition.SLIDE_DOWN -> {
        slideInVertically(tween(config.durationMillis)) { height -> -height } togetherWith
            slideOutVertically(tween(config.durationMillis)) { height -> height }
    }

    LatexTransition.FADE_SLIDE -> {
        // Integer division shortens the slide. With a height of 60 px, the new formula fades in
        // from 20 px below while the old fades out toward -20 px.
        fadeIn(tween(config.durationMillis)) + slideInVertically(tween(config.durationMillis)) { height -> height / 3 } togetherWith
            fadeOut(tween(config.durationMillis)) + slideOutVertically(tween(config.durationMillis)) { height -> -height / 3 }
    }
}
