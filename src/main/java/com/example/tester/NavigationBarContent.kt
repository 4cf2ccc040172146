/*
 * Fills a navigation bar row with three items. Each item shows as selected when a caller-owned
 * mutable string equals its key, and on click writes that key and navigates to a matching route.
 * Because all items read the same state, a write recomposes them so at most one is highlighted.
 */
package com.example.tester

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

@Composable
fun RowScope.NavigationBarContent(navController: NavHostController, selectedScreen: MutableState<String>) {
    NavigationBarItem(
        selected = selectedScreen.value == "lista",
        onClick = {
            selectedScreen.value = "lista"
            // Clears the whole back stack before showing the list
            navController.navigate("pantalla_lista") {
                // Only this item trims the stack; the other two push new entries, since they set
                // neither popUpTo nor launchSingleTop.
                popUpTo(0)
            }
        },
        icon = { Icon(imageVector = Icons.Default.List, contentDescription = "Lista de alumnos") },
        label = { Text("Lista") }
    )
    // The key and the route are separate literals, so changing one without the other lets the
    // highlight and the destination drift apart.
    NavigationBarItem(
        selected = selectedScreen.value == "formulario",
        onClick = {
            selectedScreen.value = "formulario"
            navController.navigate("pantalla_formulario")
        },
        icon = { Icon(imageVector = Icons.Default.AccountBox, contentDescription = "Formulario alumno") },
        label = { Text("Formulario") }
    )
    NavigationBarItem(
        selected = selectedScreen.value == "reporte",
        onClick = {
            selectedScreen.value = "reporte"
            navController.navigate("pantalla_reporte")
        },
        icon = { Icon(imageVector = Icons.Default.LocationOn, contentDescription = "Reporte de zona") },
        label = { Text("Reporte") }
    )
}
