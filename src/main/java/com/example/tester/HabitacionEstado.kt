/*
 * Holds one room's number, optional guest name and state text for the filtered list.
 */
package com.example.tester

data class HabitacionEstado(
    val numeroHabitacion: String,
    val nombreHuesped: String?,
    val estado: String
)
