/*
 * Runs the app against the in-process API and prints every text on screen, first on the start
 * screen and again after the Privadas rooms have loaded.
 */
package com.example.tester

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app: MainActivity under Robolectric, its host here, against the hotel API replacement
 *  (`mvn -B test -Dtest=AppStart`; not one of the tests). Prints the texts of the start screen, then
 *  of the rooms of the first category. */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppContraApi() {
    @Test fun start() {
        mostrar()
        app.onNodeWithText("Privadas").performClick()
        esperar("Habitación libre")
        mostrar()
    }

    /**
     * Matches every node that has a Text property in the unmerged tree (the true argument),
     * flattens their text lists and prints them between blank lines, joined by " | ".
     */
    private fun mostrar() = println(app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
        .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.joinToString(" | ", "\n", "\n"))
}
