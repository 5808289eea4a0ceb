package latex.latex_renderer.generated.resources

/** The renderer's resources: its fonts are in Font0_commonMain.kt. */
object Res {
    object font
}
