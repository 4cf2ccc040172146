/*
 * Holds one room's reservation as sent to and read from the hotel API; estado defaults to
 * "Disponible".
 */
package com.example.tester

data class Reserva (
    val numeroHabitacion : Int,
    val nombreHuesped : String,
    val fechaEntrada : String,
    val fechaSalida : String,
    val precioNoche : Float,
    val tipoHabitacion : String,
    val estado : String = "Disponible"
)
