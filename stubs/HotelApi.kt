// Stand-in for the hotel API server (BASE_URL, http://hotel-api.example/api_hotel/hotel/), which
// can't be had here: a small working replacement written from the app's Volley calls. It keeps the
// rooms in memory and answers the six endpoints that the app calls. The app reaches it through the
// JVM's http.proxyHost/http.proxyPort, so each request names the whole URL; only the path counts.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Keeps eight rooms in memory and serves them as JSON over HTTP. iniciar binds a server to a free
 * loopback port, makes it this JVM's http proxy, and routes each request under /api_hotel/hotel/
 * by its last path segment. Query and form-body fields are merged, with the body winning on
 * duplicate keys. responder runs under a lock on this object. An unknown endpoint gets an empty
 * 404. guardar succeeds only on a free room and modificar only on an occupied one, and each
 * answers resultado 1 or 0.
 */
class HotelApi {
    class Habitacion(val numero: Int, val tipo: String, val precio: Double) {
        var ocupada = false
        var huesped = ""
        var entrada = ""
        var salida = ""
    }

    val habitaciones = sortedMapOf<Int, Habitacion>()

    /** Each request as "METHOD endpoint?query", in the order received. */
    val peticiones: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        for ((numero, tipo, precio) in listOf(
            Triple(101, "Privadas", 80.0), Triple(102, "Privadas", 80.0),
            Triple(201, "Matrimoniales", 120.0), Triple(202, "Matrimoniales", 120.0),
            Triple(301, "Dobles", 100.0), Triple(302, "Dobles", 100.0),
            Triple(401, "Triple", 150.5), Triple(402, "Triple", 150.5)
        )) habitaciones[numero] = Habitacion(numero, tipo, precio)
        reservar(habitaciones.getValue(102), "Ana Torres", "2026-12-14", "2026-12-18")
        reservar(habitaciones.getValue(201), "Carlos Díaz", "2026-12-15", "2026-12-17")
        reservar(habitaciones.getValue(401), "Familia Quispe", "2026-12-16", "2026-12-20")
    }

    /** Serves on a free port of 127.0.0.1 and makes it this JVM's http proxy. */
    fun iniciar(): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api_hotel/hotel/") { ex ->
            val uri = ex.requestURI
            val endpoint = uri.path.substringAfterLast('/')
            peticiones += "${ex.requestMethod} $endpoint" + (uri.rawQuery?.let { "?" + URLDecoder.decode(it, "UTF-8") } ?: "")
            val params = campos(uri.rawQuery) + campos(String(ex.requestBody.readBytes(), Charsets.UTF_8))
            val cuerpo = synchronized(this) { responder(endpoint, params) }
            val bytes = (cuerpo ?: "").toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (cuerpo == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        return server
    }

    private fun responder(endpoint: String, p: Map<String, String>): String? {
        val hab = p["numeroHabitacion"]?.toIntOrNull()?.let { habitaciones[it] }
        return when (endpoint) {
            "consultar.php" -> lista(listOfNotNull(hab).map(::completa))
            "consultar_por_tipo.php" -> lista(habitaciones.values.filter { it.tipo == p["tipoHabitacion"] }.map {
                mapOf("numeroHabitacion" to it.numero, "nombreHuesped" to it.huesped, "estado" to estado(it))
            })
            "listar.php" -> lista(habitaciones.values.filter { it.ocupada }.map(::completa))
            // guardar books a free room; modificar changes the booking of a taken one.
            "guardar.php", "modificar.php" -> resultado(hab != null && hab.ocupada == (endpoint == "modificar.php")) {
                reservar(hab!!, p["nombreHuesped"].orEmpty(), p["fechaEntrada"].orEmpty(), p["fechaSalida"].orEmpty())
            }
            "borrar.php" -> resultado(hab?.ocupada == true) {
                with(hab!!) { ocupada = false; huesped = ""; entrada = ""; salida = "" }
            }
            else -> null
        }
    }

    private fun reservar(hab: Habitacion, huesped: String, entrada: String, salida: String) {
        hab.ocupada = true
        hab.huesped = huesped
        hab.entrada = entrada
        hab.salida = salida
    }

    private fun estado(hab: Habitacion) = if (hab.ocupada) "Ocupada" else "Disponible"

    private fun completa(hab: Habitacion) = mapOf(
        "numeroHabitacion" to hab.numero, "nombreHuesped" to hab.huesped, "fechaEntrada" to hab.entrada,
        "fechaSalida" to hab.salida, "precioNoche" to hab.precio, "tipoHabitacion" to hab.tipo, "estado" to estado(hab)
    )

    private fun resultado(posible: Boolean, accion: () -> Unit): String {
        if (posible) accion()
        return """{"resultado":"${if (posible) 1 else 0}"}"""
    }

    private fun campos(texto: String?): Map<String, String> =
        texto.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun lista(objetos: List<Map<String, Any>>) = objetos.joinToString(",", "[", "]") { o ->
        o.entries.joinToString(",", "{", "}") { (k, v) -> texto(k) + ":" + if (v is Number) "$v" else texto("$v") }
    }

    private fun texto(s: String) = buildString {
        append('"')
        for (c in s) when {
            c == '"' || c == '\\' -> append('\\').append(c)
            c < ' ' -> append("\\u%04x".format(c.code))
            else -> append(c)
        }
        append('"')
    }
}
