/*
 * AppContraApi starts MainActivity through a Compose rule, together with a fresh HotelApi server
 * that it stops after each test. Its helpers wait for texts, find fields by their label, and
 * scroll to buttons before clicking them. HotelTest drives the screens through these helpers. It
 * checks both what the UI shows and, through api.peticiones, which requests reached the server.
 * JUnit builds a new instance for every test, so each test starts from the same seeded rooms.
 */
package com.example.tester

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.HotelApi

/** MainActivity as the app starts it, against the hotel API replacement in stubs/. */
abstract class AppContraApi {
    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    val api = HotelApi()
    /**
     * Built together with the instance, so each test gets its own port and its own rooms; iniciar
     * also points the JVM's HTTP proxy at this server.
     */
    private val server = api.iniciar()

    /**
     * A delay of 0 stops the server without waiting for exchanges that are still in progress.
     */
    @After fun detener() = server.stop(0)

    /**
     * API answers arrive asynchronously, so this polls for up to ten seconds until some node shows
     * the text; on timeout waitUntil throws and the test fails.
     */
    fun esperar(texto: String) =
        app.waitUntil(10_000) { app.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    fun campo(etiqueta: String) = app.onNodeWithText(etiqueta)

    /**
     * performScrollTo brings the button into view first, since it may sit below the visible part
     * of the form.
     */
    fun pulsar(boton: String) = app.onNodeWithText(boton).performScrollTo().performClick()

    /**
     * Replaces any number left from an earlier search, then waits for the given message so that
     * the next step sees the loaded result.
     */
    fun buscar(numero: String, mensaje: String) {
        campo("N° Habitación").performTextReplacement(numero)
        pulsar("BUSCAR")
        esperar(mensaje)
    }
}

/** What the app does, started from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class HotelTest : AppContraApi() {
    @Test fun inicioMuestraBarrasYCategorias() {
        for (texto in listOf("HOTEL PREMIUM - REDMI 12", "Inicio", "Gestión", "Reporte",
                "CATEGORÍAS", "Privadas", "Matrimoniales", "Dobles", "Triple"))
            app.onNodeWithText(texto).assertIsDisplayed()
    }

    @Test fun barraInferiorCambiaDePantalla() {
        app.onNodeWithText("Gestión").performClick()
        app.onNodeWithText("GESTIÓN DE RESERVAS").assertIsDisplayed()
        app.onNodeWithText("Reporte").performClick()
        app.onNodeWithText("INGRESOS DEL DÍA").assertIsDisplayed()
        app.onNodeWithText("Inicio").performClick()
        app.onNodeWithText("CATEGORÍAS").assertIsDisplayed()
    }

    @Test fun categoriaListaSusHabitacionesYVuelve() {
        app.onNodeWithText("Privadas").performClick()
        esperar("Habitación libre")
        // Opening a category sends exactly one request, with the category name as its query.
        assertEquals(listOf("GET consultar_por_tipo.php?tipoHabitacion=Privadas"), api.peticiones)
        for (texto in listOf("101", "Disponible", "102", "Ocupada", "Ana Torres"))
            app.onNodeWithText(texto).assertIsDisplayed()
        // The back arrow is the only control on this screen without a text.
        app.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        app.onNodeWithText("CATEGORÍAS").assertIsDisplayed()
    }

    @Test fun buscarHabitacionLibreOcupadaEInexistente() {
        app.onNodeWithText("Gestión").performClick()
        pulsar("BUSCAR") // empty number: nothing is sent
        buscar("101", "Habitación Disponible. Precio: S/. 80.0")
        campo("Tipo").assert(hasText("Privadas"))
        buscar("102", "Habitación Ocupada. Datos cargados.")
        campo("Huésped").assert(hasText("Ana Torres"))
        campo("Entrada").assert(hasText("2026-12-14"))
        campo("Salida").assert(hasText("2026-12-18"))
        buscar("999", "Habitación no existe")
        campo("Tipo").assertDoesNotExist()
        // The search with an empty number sent nothing, so only the three numbered searches
        // appear.
        assertEquals(listOf(101, 102, 999).map { "GET consultar.php?numeroHabitacion=$it" }, api.peticiones)
    }

    @Test fun guardarReservaOcupaLaHabitacion() {
        app.onNodeWithText("Gestión").performClick()
        buscar("101", "Habitación Disponible. Precio: S/. 80.0")
        pulsar("GUARDAR RESERVA") // no guest yet: nothing is sent
        campo("Huésped").performTextInput("Luis Vega")
        campo("Entrada").performTextInput("2026-12-16")
        campo("Salida").performTextInput("2026-12-18")
        pulsar("GUARDAR RESERVA")
        esperar("Registrado")
        buscar("101", "Habitación Ocupada. Datos cargados.")
        campo("Huésped").assert(hasText("Luis Vega"))
        // The first press, made without a guest, sent nothing, so exactly one POST reaches
        // guardar.php.
        assertEquals(1, api.peticiones.count { it.startsWith("POST guardar.php") })
    }

    @Test fun guardarSobreUnaHabitacionYaOcupadaDaError() {
        app.onNodeWithText("Gestión").performClick()
        buscar("101", "Habitación Disponible. Precio: S/. 80.0")
        // Changed on the server's data after the search, so the app still treats the room as free
        // while guardar.php refuses a room that is already taken.
        api.habitaciones.getValue(101).ocupada = true // booked meanwhile at another desk
        campo("Huésped").performTextInput("Luis Vega")
        campo("Entrada").performTextInput("2026-12-16")
        pulsar("GUARDAR RESERVA")
        esperar("Error")
    }

    @Test fun modificarGuardaElNuevoHuespedYFechas() {
        app.onNodeWithText("Gestión").performClick()
        buscar("102", "Habitación Ocupada. Datos cargados.")
        campo("Huésped").performTextReplacement("Ana Torres Ruiz")
        campo("Salida").performTextReplacement("2026-12-19")
        pulsar("MODIFICAR")
        esperar("Actualizado")
        buscar("101", "Habitación Disponible. Precio: S/. 80.0") // clears the form
        buscar("102", "Habitación Ocupada. Datos cargados.")
        campo("Huésped").assert(hasText("Ana Torres Ruiz"))
        campo("Salida").assert(hasText("2026-12-19"))
    }

    @Test fun liberarDejaLaHabitacionDisponible() {
        app.onNodeWithText("Gestión").performClick()
        buscar("102", "Habitación Ocupada. Datos cargados.")
        pulsar("LIBERAR")
        esperar("Habitación Liberada")
        buscar("102", "Habitación Disponible. Precio: S/. 80.0")
    }

    @Test fun reporteSumaLasReservasActuales() {
        app.onNodeWithText("Reporte").performClick()
        // Rooms 102, 201 and 401 start occupied at 80, 120 and 150.5 per night, which gives 80 +
        // 120 + 150.5 = 350.5.
        esperar("HABITACIONES OCUPADAS: 3")
        app.onNodeWithText("S/. 350.5").assertIsDisplayed()
    }
}
