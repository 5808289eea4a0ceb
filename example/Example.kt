/*
 * Opens one desktop window with a column of three LaTeX demos: a static formula, an animated
 * formula that moves to the next of three steps each time the button is pressed, and an editor
 * that starts from a formula. The step index is held in Compose state, so changing it recomposes
 * the animated formula with a new source.
 */
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.hrm.latex.renderer.AnimatedLatex
import com.hrm.latex.renderer.Latex
import com.hrm.latex.renderer.LatexAnimationConfig
import com.hrm.latex.renderer.LatexTransition
import com.hrm.latex.renderer.editor.LatexEditor
import com.hrm.latex.renderer.editor.rememberEditorState

/** The example window: a formula, an animated formula with a button, and an editor. */
@OptIn(ExperimentalComposeUiApi::class)
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "LaTeX math") {
        MaterialTheme {
            Surface {
                // The column has 16 dp of padding, and each child is 16 dp from the next.
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // With isDarkTheme false the formula is drawn in the config's light-theme
                    // colour; every command in this source is known to the parser, so it draws.
                    Latex("\\frac{\\hat{x} + \\vec{v}}{\\overline{y_1}}", isDarkTheme = false)

                    // remember keeps the index across recompositions, and writing to it triggers a
                    // recomposition.
                    var step by remember { mutableIntStateOf(0) }
                    val steps = listOf("x + 1", "\\frac{d}{dx}(x^2)", "\\int_0^1 x\\,dx")
                    AnimatedLatex(
                        latex = steps[step],
                        animationConfig = LatexAnimationConfig(transition = LatexTransition.FADE_SLIDE),
                        isDarkTheme = false,
                    )
                    // The index wraps with a modulo: with three steps, 2 goes to (2 + 1) % 3 = 0,
                    // back to the first step.
                    Button(onClick = { step = (step + 1) % steps.size }) { Text("Next") }

                    // The editor starts from this source, which uses \tilde, an accent the parser
                    // knows.
                    LatexEditor(rememberEditorState("\\frac{a}{b} + \\tilde{c}"), showSourceText = true)
                }
            }
        }
    }
}
