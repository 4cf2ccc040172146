/*
 * Prints a reservation receipt through Android's print framework. generarHtmlComprobante builds an
 * HTML page from a Reserva, an off-screen WebView loads it, and when loading finishes
 * crearTrabajoImpresion hands that WebView's print adapter to PrintManager with A4 paper. Each
 * WebView stays in webViewsEnCarga from its creation until its page has finished and its job has
 * been started.
 */
package com.example.tester

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

object PDFManager {

    // Keeps each WebView reachable while its page loads, so it isn't collected before it prints.
    private val webViewsEnCarga = mutableSetOf<WebView>()

    /**
     * Creates a WebView, so it must run on the main thread, as the form's button click does. The
     * print dialog opens later, once the page has loaded, not during this call.
     */
    fun GenerarComprobantePDF(contexto: Context, reserva: Reserva) {
        val webView = WebView(contexto)
        webViewsEnCarga.add(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Se imprime cuando el HTML termina de cargarse
                crearTrabajoImpresion(contexto, view, reserva.numeroHabitacion)
                // Removed only after the print job has been started, so the set keeps the WebView
                // alive for the whole load.
                webViewsEnCarga.remove(view)
            }
        }

        // Pasamos la 'reserva' directamente a la función HTML
        val htmlContent = generarHtmlComprobante(reserva)

        // A null base URL works here because every style is inline and the page loads no other
        // files; UTF-8 keeps accented text intact.
        webView.loadDataWithBaseURL(null, htmlContent, "text/HTML", "UTF-8", null)
    }

    private fun generarHtmlComprobante(reserva: Reserva): String {
        // Formato de fecha para el comprobante
        val formatoFecha = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // The receipt shows the device's current local date at printing time, not a date taken
        // from the reservation.
        val fechaActual = LocalDate.now().format(formatoFecha)

        // Extraemos datos de la reserva para que el bloque de texto se vea limpio
        val hab = reserva.numeroHabitacion
        // Text fields are HTML-escaped before going into the template, so a name containing < or &
        // prints as typed. The Int room number and the formatted prices need no escaping.
        val tipo = TextUtils.htmlEncode(reserva.tipoHabitacion)
        val cliente = TextUtils.htmlEncode(reserva.nombreHuesped)
        val entrada = TextUtils.htmlEncode(reserva.fechaEntrada)
        val salida = TextUtils.htmlEncode(reserva.fechaSalida)
        // String.format without a locale follows the device default, so the decimal mark may be a
        // comma.
        val precioFormateado = String.format("%.2f", reserva.precioNoche)
        // The total is the nightly price times the nights between the API's yyyy-MM-dd dates; one
        // night when they can't be read or fall on the same day.
        val noches = runCatching { ChronoUnit.DAYS.between(LocalDate.parse(reserva.fechaEntrada), LocalDate.parse(reserva.fechaSalida)) }
            .getOrDefault(1L).coerceAtLeast(1L)
        // Dates three days apart give noches 3, so 120.0 a night prints 360.00. Equal, reversed or
        // unreadable dates count as one night, which prints 120.00.
        val montoFormateado = String.format("%.2f", reserva.precioNoche * noches)

        // Bloque HTML/CSS del comprobante
        return """
            <html>
            <head>
                <style>
                    body { font-family: Helvetica, Arial, sans-serif; padding: 20px; }
                    .header { text-align: center; margin-bottom: 20px; border-bottom: 2px solid #006495; padding-bottom: 10px; }
                    .titulo { font-size: 28px; font-weight: bold; color: #006495; }
                    .subtitulo { font-size: 16px; color: #555; margin-top: 5px; }
                    .tabla { width: 100%; border-collapse: collapse; margin-top: 20px; }
                    .tabla td { padding: 12px; border-bottom: 1px solid #e0e0e0; font-size: 14px; }
                    .label { font-weight: bold; width: 40%; color: #333; }
                    .valor { text-align: right; color: #000; }
                    .total-box { margin-top: 40px; padding: 15px; background-color: #f1f5f9; border-radius: 8px; text-align: right; }
                    .total-label { font-size: 14px; color: #555; }
                    .total-monto { font-size: 24px; font-weight: bold; color: #ba1a1a; }
                    .footer { margin-top: 60px; text-align: center; font-size: 10px; color: #888; border-top: 1px solid #eee; padding-top: 10px; }
                </style>
            </head>
            <body>
                <div class="header">
                    <div class="titulo">COMPROBANTE DE RESERVA</div>
                    <div class="subtitulo">Hotel Las Palmeras • ${fechaActual}</div>
                </div>
                
                <table class="tabla">
                    <tr><td class="label">N° Habitación:</td><td class="valor">$hab</td></tr>
                    <tr><td class="label">Categoría:</td><td class="valor">$tipo</td></tr>
                    <tr><td class="label">Huésped Titular:</td><td class="valor"><b>$cliente</b></td></tr>
                    <tr><td class="label">Check-in:</td><td class="valor">$entrada</td></tr>
                    <tr><td class="label">Check-out:</td><td class="valor">$salida</td></tr>
                    <tr><td class="label">Precio x Noche:</td><td class="valor">S/. $precioFormateado</td></tr>
                </table>

                <div class="total-box">
                    <div class="total-label">MONTO TOTAL A PAGAR</div>
                    <div class="total-monto">S/. $montoFormateado</div>
                </div>

                <div class="footer">
                    Gracias por su preferencia. Este documento es un comprobante interno de reserva y no sustituye a una factura fiscal.
                </div>
            </body>
            </html>
        """.trimIndent()
    }

    private fun crearTrabajoImpresion(contexto: Context, webView: WebView, habitacion: Int) {
        // The safe cast leaves printManager null if the service isn't a PrintManager, and then no
        // job starts and no error is shown.
        val printManager = contexto.getSystemService(Context.PRINT_SERVICE) as? PrintManager
        // Usamos un formato de nombre de trabajo estándar
        val jobName = "Reserva_Hab_${habitacion}_${System.currentTimeMillis()}"
        // The job name combines the room number and the current milliseconds, so repeated prints
        // of the same room get distinct names.
        val printAdapter = webView.createPrintDocumentAdapter(jobName)

        val builder = PrintAttributes.Builder()
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4)

        printManager?.print(jobName, printAdapter, builder.build())
    }
}
