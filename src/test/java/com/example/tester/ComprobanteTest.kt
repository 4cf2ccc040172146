/*
 * Checks that printing the receipt of an occupied room fills an HTML page with the booking and
 * sends an A4 print job only once that page has finished loading. Two Robolectric shadows record
 * what the app does. WebViewDelDispositivo keeps a WeakReference to the last WebView that loaded
 * data and hands out a print adapter that does nothing. ServicioDeImpresion stores the name and
 * attributes of each print call and returns no job. The test reads the loaded HTML through the
 * WebView shadow, then calls onPageFinished itself to let printing go ahead.
 */
package com.example.tester

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.lang.ref.WeakReference

/** Printing the receipt. The shadows stand in for the device's parts that Robolectric lacks: a
 *  WebView that makes a print adapter, and a print service that takes the job. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ComprobanteTest.WebViewDelDispositivo::class, ComprobanteTest.ServicioDeImpresion::class])
class ComprobanteTest : AppContraApi() {
    @Test fun imprimirCargaElComprobanteYLanzaUnTrabajoA4() {
        app.onNodeWithText("Gestión").performClick()
        buscar("102", "Habitación Ocupada. Datos cargados.")
        // The name holds <, > and &, so the receipt must show them as HTML entities, as checked
        // below.
        campo("Huésped").performTextReplacement("Ana <Torres> & Cía")
        pulsar("IMPRIMIR COMPROBANTE")
        // The shadow holds the view only through a WeakReference, so after this collection the
        // view is still there only if the app keeps its own reference; otherwise the !! below
        // fails.
        System.gc() // the page is still loading: the app must keep its WebView until it prints
        val webView = WebViewDelDispositivo.ultima.get()!!
        val html = shadowOf(webView).lastLoadDataWithBaseURL.data
        // Room 102 is seeded at 80 per night for four nights, which gives the total of 4 × 80 =
        // S/. 320.
        for (dato in listOf(">102<", ">Privadas<", "<b>Ana &lt;Torres&gt; &amp; Cía</b>", ">2026-12-14<", ">2026-12-18<", "S/. 80", "S/. 320"))
            assertTrue(dato, dato in html)
        assertTrue(ServicioDeImpresion.trabajos.isEmpty()) // printing waits for the page

        // Nothing really loads under Robolectric, so the test fires the client's onPageFinished
        // itself, and that is what starts the print job.
        shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
        val (nombre, atributos) = ServicioDeImpresion.trabajos.single()
        assertTrue(nombre, nombre.startsWith("Reserva_Hab_102_"))
        assertEquals(PrintAttributes.MediaSize.ISO_A4, atributos.mediaSize)
    }

    @Implements(WebView::class)
    class WebViewDelDispositivo : ShadowWebView() {
        @RealObject lateinit var vista: WebView

        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
            ultima = WeakReference(vista)
        }

        @Implementation
        protected fun createPrintDocumentAdapter(nombre: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
            override fun onLayout(a: PrintAttributes?, b: PrintAttributes?, c: CancellationSignal?, r: LayoutResultCallback?, e: Bundle?) {}
            override fun onWrite(p: Array<out PageRange>?, f: ParcelFileDescriptor?, c: CancellationSignal?, r: WriteResultCallback?) {}
        }

        companion object { var ultima = WeakReference<WebView>(null) }
    }

    @Implements(PrintManager::class)
    class ServicioDeImpresion {
        @Implementation
        protected fun print(nombre: String, adaptador: PrintDocumentAdapter, atributos: PrintAttributes): PrintJob? {
            trabajos += nombre to atributos
            return null
        }

        companion object { val trabajos = mutableListOf<Pair<String, PrintAttributes>>() }
    }
}
