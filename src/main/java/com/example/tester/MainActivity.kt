/*
 * Builds the app's single-activity Compose UI: a bottom bar switches between a room list, a
 * reservation form and an income report, each a destination of one NavHost. The list tab nests its
 * own NavHost, which goes from a menu of room types to the rooms of one type. Each screen keeps
 * its data in remembered Compose state and fills it from the top-level Volley functions at the
 * end, which call endpoints under BASE_URL and answer through callbacks that Volley delivers on
 * the main thread. In the form, a search decides which buttons appear: save for a free room, or
 * modify, free and print for an occupied one. Print hands the current field values to PDFManager.
 */
package com.example.tester

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

/**
 * Every request URL is this prefix followed by an endpoint name, so the prefix has to end with a
 * slash.
 */
private const val BASE_URL = "http://hotel-api.example/api_hotel/hotel/"

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is the PantallaNavegacionPrincipal composable; savedInstanceState isn't read.
        setContent { PantallaNavegacionPrincipal() }
    }
}

// --- 1. COMPONENTE PRINCIPAL CON NAVEGACIÓN INFERIOR ---
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaNavegacionPrincipal() {
    // Controller for the three tabs only; the list tab creates a separate controller of its own
    // for its inner screens.
    val navController = rememberNavController()
    // Controlamos cuál está seleccionado visualmente
    var selectedScreen by remember { mutableStateOf("lista") }

    // The Scaffold passes paddingValues to the NavHost below, which keeps tab content clear of the
    // top and bottom bars.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        "HOTEL PREMIUM - REDMI 12",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color(0xFF1A237E))
            )
        },
        bottomBar = {
            NavigationBar(containerColor = Color.White) {
                // Item 1: LISTA
                NavigationBarItem(
                    selected = selectedScreen == "lista",
                    onClick = {
                        selectedScreen = "lista"
                        navController.navigate("pantalla_lista") {
                            // popUpTo the start destination leaves at most the list screen under
                            // the chosen tab, so Back from any tab returns to the list instead of
                            // stepping through every tab visited; launchSingleTop stops a repeated
                            // tap from stacking a second copy of the same screen.
                            popUpTo(navController.graph.startDestinationId)
                            launchSingleTop = true
                        }
                    },
                    label = { Text("Inicio") },
                    // Colores neutros "Gris Oscuro" para selección
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = Color(0xFF37474F),   // Gris azulado oscuro
                        selectedTextColor = Color(0xFF37474F),
                        indicatorColor = Color(0xFFECEFF1)       // Gris muy claro para el fondo
                    ),
                    icon = {
                        if (selectedScreen == "lista") Icon(Icons.Filled.Home, null)
                        else Icon(Icons.Outlined.Home, null)
                    }
                )

                // Item 2: GESTIÓN
                NavigationBarItem(
                    selected = selectedScreen == "formulario",
                    onClick = {
                        selectedScreen = "formulario"
                        navController.navigate("pantalla_formulario") {
                            popUpTo(navController.graph.startDestinationId)
                            launchSingleTop = true
                        }
                    },
                    label = { Text("Gestión") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = Color(0xFF37474F),
                        selectedTextColor = Color(0xFF37474F),
                        indicatorColor = Color(0xFFECEFF1)
                    ),
                    icon = {
                        if (selectedScreen == "formulario") Icon(Icons.Filled.Edit, null)
                        else Icon(Icons.Outlined.Edit, null)
                    }
                )

                // Item 3: REPORTE
                NavigationBarItem(
                    selected = selectedScreen == "reporte",
                    onClick = {
                        selectedScreen = "reporte"
                        navController.navigate("pantalla_reporte") {
                            popUpTo(navController.graph.startDestinationId)
                            launchSingleTop = true
                        }
                    },
                    label = { Text("Reporte") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = Color(0xFF37474F),
                        selectedTextColor = Color(0xFF37474F),
                        indicatorColor = Color(0xFFECEFF1)
                    ),
                    icon = {
                        if (selectedScreen == "reporte") Icon(Icons.Filled.Info, null)
                        else Icon(Icons.Outlined.Info, null)
                    }
                )
            }
        }
    ) { paddingValues ->
        NavHost(
            navController = navController,
            startDestination = "pantalla_lista",
            modifier = Modifier.padding(paddingValues)
        ) {
            // These route strings must match the ones passed to navigate in the bottom bar;
            // navigating to a route the graph lacks throws.
            composable("pantalla_lista") { PantallaListaHabitaciones() }
            composable("pantalla_formulario") { PantallaFormularioCRUD() }
            composable("pantalla_reporte") { PantallaReporte() }
        }
    }
}

// --- 2. LÓGICA DE FILTRADO (MENÚ -> LISTA) ---
@Composable
fun PantallaListaHabitaciones() {
    // A second, tab-local controller, so moving between the category menu and a filtered list uses
    // its own back stack and leaves the outer tab stack untouched.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = "menu_tipos"
    ) {
        composable("menu_tipos") {
            MenuTiposHabitacion(navController)
        }
        // The {tipo} segment captures the category from the path: lista_filtrada/Dobles gives tipo
        // = Dobles, which is used both as the heading and as the API filter; a missing argument
        // becomes an empty string.
        composable(
            route = "lista_filtrada/{tipo}"
        ) { backStackEntry ->
            val tipo = backStackEntry.arguments?.getString("tipo") ?: ""
            ListaHabitacionesFiltrada(tipo, navController)
        }
    }
}

@Composable
fun MenuTiposHabitacion(navController: NavHostController) {
    // These four names are both the labels on the cards and the exact tipoHabitacion values the
    // filtered list sends to the API.
    val tipos = listOf("Privadas", "Matrimoniales", "Dobles", "Triple")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "CATEGORÍAS",
            style = MaterialTheme.typography.titleMedium,
            color = Color.Gray,
            modifier = Modifier.padding(bottom = 12.dp)
        )

        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(tipos) { nombre ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navController.navigate("lista_filtrada/$nombre") },
                    shape = RoundedCornerShape(4.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                    border = BorderStroke(1.dp, Color.LightGray.copy(alpha = 0.5f))
                ) {
                    Row(
                        modifier = Modifier.padding(20.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Home, null, tint = Color.DarkGray, modifier = Modifier.size(24.dp))
                        Spacer(Modifier.width(16.dp))
                        Text(nombre, style = MaterialTheme.typography.titleSmall, color = Color.DarkGray)
                        // A weighted spacer takes all the leftover width, which pushes the arrow
                        // icon to the right edge of the card.
                        Spacer(Modifier.weight(1f))
                        Icon(Icons.Default.KeyboardArrowRight, null, tint = Color.LightGray)
                    }
                }
            }
        }
    }
}

@Composable
fun ListaHabitacionesFiltrada(tipoHabitacion: String, navController: NavHostController) {
    val contexto = LocalContext.current
    // Starts empty and in the loading state; both values are replaced only when the request
    // callback runs.
    var listaHabitaciones by remember { mutableStateOf(emptyList<HabitacionEstado>()) }
    var cargando by remember { mutableStateOf(true) }

    // Keyed on the type, so a different category re-runs the query. The effect only starts the
    // request; the callback later writes the rows and turns off the spinner, both on success and
    // on error, because errors arrive as an empty list.
    LaunchedEffect(tipoHabitacion) {
        ConsultarHabitacionesPorTipo(contexto, tipoHabitacion) {
            listaHabitaciones = it
            cargando = false
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 16.dp)) {
            // popBackStack on the inner controller returns to the category menu.
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null, tint = Color.Gray)
            }
            Text(tipoHabitacion, style = MaterialTheme.typography.headlineSmall)
        }

        if (cargando) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // An empty result draws no rows at all under the heading; no separate message is
                // shown.
                items(listaHabitaciones) { habitacion ->

                    val isDisponible = habitacion.estado == "Disponible"
                    // Only the exact text "Disponible" counts as free; any other state, including
                    // an empty one, is shown in red and labelled Ocupada.
                    val colorEstado = if (isDisponible) Color(0xFF66BB6A) else Color(0xFFEF5350)

                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(4.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(0.dp),
                        border = BorderStroke(1.dp, Color.LightGray.copy(alpha = 0.3f))
                    ) {
                        Row(
                            modifier = Modifier.padding(16.dp).fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A fixed 40dp circle holds the room number, so long numbers are
                            // squeezed into that space.
                            Surface(shape = CircleShape, color = Color(0xFFF5F5F5), modifier = Modifier.size(40.dp)) {
                                Box(contentAlignment = Alignment.Center) {
                                    Text(
                                        text = habitacion.numeroHabitacion,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.Gray,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                            Spacer(Modifier.width(16.dp))
                            Column {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(if (isDisponible) "Disponible" else "Ocupada", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, color = colorEstado)
                                    Spacer(Modifier.width(8.dp))
                                    Surface(shape = CircleShape, color = colorEstado, modifier = Modifier.size(6.dp)) {}
                                }
                                // The guest name appears only for rooms that are not free; a null
                                // name shows as an empty line.
                                Text(if (!isDisponible) (habitacion.nombreHuesped ?: "") else "Habitación libre", style = MaterialTheme.typography.bodySmall, color = Color.Gray, maxLines = 1)
                            }
                        }
                    }
                }
            }
        }
    }
}

// --- 3. FORMULARIO CRUD (BOTONES INFERIORES) ---
@Composable
fun PantallaFormularioCRUD() {
    val contexto = LocalContext.current
    val scrollState = androidx.compose.foundation.rememberScrollState()

    // Every field is kept as text, including the number and the price. They are converted to Int
    // and Float only when a Reserva is built for a request.
    var numeroHabitacion by remember { mutableStateOf("") }
    var nombreHuesped by remember { mutableStateOf("") }
    var fechaEntrada by remember { mutableStateOf("") }
    var fechaSalida by remember { mutableStateOf("") }
    var precioNoche by remember { mutableStateOf("") }
    var tipoHabitacion by remember { mutableStateOf("") }
    var mensaje by remember { mutableStateOf("Ingrese N° de habitación para comenzar") }

    // esEdicion picks the button set (false: save; true: modify, free and print).
    // botonesHabilitados shows everything below the divider, and is set only after a search finds
    // the room.
    var esEdicion by remember { mutableStateOf(false) }
    var botonesHabilitados by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("GESTIÓN DE RESERVAS", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = numeroHabitacion,
                onValueChange = { numeroHabitacion = it },
                label = { Text("N° Habitación") },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            Spacer(Modifier.width(10.dp))
            Button(
                onClick = {
                    if (numeroHabitacion.isNotEmpty()) {
                        // An empty number sends no request and leaves the message unchanged. A
                        // found room always fills type and price and enables the section. Whether
                        // its guest data loads depends on the state check below.
                        ConsultaHabitacion(numeroHabitacion, { reserva ->
                            if (reserva != null) {
                                tipoHabitacion = reserva.tipoHabitacion
                                // Float.toString gives the text shown in the read-only price
                                // field; for example 120f becomes "120.0".
                                precioNoche = reserva.precioNoche.toString()
                                botonesHabilitados = true

                                // Only the exact state "Ocupada" loads the guest and dates into
                                // the editable fields and switches to edit mode. Any other state
                                // clears them so a new booking can be entered.
                                if (reserva.estado == "Ocupada") {
                                    nombreHuesped = reserva.nombreHuesped
                                    fechaEntrada = reserva.fechaEntrada
                                    fechaSalida = reserva.fechaSalida
                                    esEdicion = true
                                    mensaje = "Habitación Ocupada. Datos cargados."
                                } else {
                                    nombreHuesped = ""
                                    fechaEntrada = ""
                                    fechaSalida = ""
                                    esEdicion = false
                                    // $precioNoche reads the state value assigned just above, so
                                    // the message already shows this room's price.
                                    mensaje = "Habitación Disponible. Precio: S/. $precioNoche"
                                }
                            } else {
                                // A network or server error also ends here, because
                                // ConsultaHabitacion reports failure as null. The section is then
                                // hidden again.
                                mensaje = "Habitación no existe"
                                botonesHabilitados = false
                            }
                        }, contexto)
                    }
                },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 15.dp)
            ) { Text("BUSCAR") }
        }

        Text(mensaje, color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
        Divider()

        if (botonesHabilitados) {
            // Type and price are read-only and are filled only by the search; onValueChange
            // ignores typing.
            OutlinedTextField(value = tipoHabitacion, onValueChange = {}, label = { Text("Tipo") }, readOnly = true, modifier = Modifier.fillMaxWidth(), colors = OutlinedTextFieldDefaults.colors(unfocusedContainerColor = Color(0xFFF2F3F4)))
            OutlinedTextField(value = precioNoche, onValueChange = {}, label = { Text("Precio") }, leadingIcon = { Text("S/.") }, readOnly = true, modifier = Modifier.fillMaxWidth(), colors = OutlinedTextFieldDefaults.colors(unfocusedContainerColor = Color(0xFFF2F3F4)))

            OutlinedTextField(value = nombreHuesped, onValueChange = { nombreHuesped = it }, label = { Text("Huésped") }, modifier = Modifier.fillMaxWidth())

            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OutlinedTextField(value = fechaEntrada, onValueChange = { fechaEntrada = it }, label = { Text("Entrada") }, modifier = Modifier.weight(1f))
                OutlinedTextField(value = fechaSalida, onValueChange = { fechaSalida = it }, label = { Text("Salida") }, modifier = Modifier.weight(1f))
            }

            Spacer(Modifier.height(10.dp))

            if (!esEdicion) {
                Button(
                    onClick = {
                        if (nombreHuesped.isNotEmpty() && fechaEntrada.isNotEmpty()) {
                            val reserva = Reserva(
                                numeroHabitacion.toInt(), nombreHuesped, fechaEntrada, fechaSalida, precioNoche.toFloat(), tipoHabitacion
                            )
                            // On success the form switches to edit mode, so the same room can be
                            // modified, freed or printed without searching again; on failure only
                            // "Error" is shown.
                            GuardarReserva(reserva, { exito -> if (exito) { mensaje = "Registrado"; esEdicion = true } else mensaje = "Error" }, contexto)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF27AE60)),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)
                ) { Text("GUARDAR RESERVA") }
            } else {
                Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Modify runs no field checks and sends whatever the fields hold at the moment
                    // of the tap, including the current room number text.
                    Button(
                        onClick = {
                            val reserva = Reserva(
                                numeroHabitacion.toInt(), nombreHuesped, fechaEntrada, fechaSalida, precioNoche.toFloat(), tipoHabitacion
                            )
                            ModificarReserva(reserva, { exito -> mensaje = if (exito) "Actualizado" else "Error" }, contexto)
                        },
                        modifier = Modifier.weight(1f).height(50.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2980B9)),
                        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)
                    ) { Text("MODIFICAR") }

                    // On success the guest fields are cleared and the form returns to save mode,
                    // while type and price stay, so the room can be booked again at once. On
                    // failure nothing changes, not even the message.
                    Button(
                        onClick = {
                            BorrarReserva(numeroHabitacion, { exito ->
                                if (exito) { mensaje = "Habitación Liberada"; esEdicion = false; nombreHuesped = ""; fechaEntrada = ""; fechaSalida = "" }
                            }, contexto)
                        },
                        modifier = Modifier.weight(1f).height(50.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC0392B)),
                        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)
                    ) { Text("LIBERAR") }
                }

                // The receipt is built from the values in the form, not fetched again from the
                // server; the estado default plays no part in the PDF.
                Button(
                    onClick = {
                        val reserva = Reserva(
                            numeroHabitacion.toInt(), nombreHuesped, fechaEntrada, fechaSalida, precioNoche.toFloat(), tipoHabitacion
                        )
                        PDFManager.GenerarComprobantePDF(contexto, reserva)
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7F8C8D)),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)
                ) { Text("IMPRIMIR COMPROBANTE") }
            }
        }
    }
}

// --- 4. REPORTE ---
@Composable
fun PantallaReporte() {
    val ctx = LocalContext.current
    // Both values start at zero and stay there until the report request answers.
    var total by remember { mutableStateOf(0.0) }
    var ocupadas by remember { mutableStateOf(0) }
    // The Unit key runs the fetch each time this screen enters composition, such as on every
    // switch to the tab. A failed request reports an empty list, which shows 0.0 and 0.
    LaunchedEffect(Unit) {
        // The count is the number of rows returned, and the total adds each row's nightly price as
        // a Double. Rows at 100, 150 and 80 give ocupadas 3 and total 330.0.
        ListarTodasLasReservas(ctx) { l -> ocupadas = l.size; var d=0.0; for(r in l) d+=r.precioNoche; total=d }
    }
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text("INGRESOS DEL DÍA", style = MaterialTheme.typography.labelLarge, color = Color.Gray)
        // total uses Double's default text form, so 330.0 appears as "S/. 330.0", with no fixed
        // two decimals.
        Text("S/. $total", style = MaterialTheme.typography.displayLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(20.dp))
        Text("HABITACIONES OCUPADAS: $ocupadas", style = MaterialTheme.typography.titleLarge)
    }
}

// --- VOLLEY ---
fun ConsultaHabitacion(num: String, resp: (Reserva?) -> Unit, ctx: Context) {
    val q = Volley.newRequestQueue(ctx)
    // Uri.encode escapes the number for the query string. Only the first element of the returned
    // array is used; an empty array or any request error gives null.
    q.add(JsonArrayRequest(Request.Method.GET, "${BASE_URL}consultar.php?numeroHabitacion=${Uri.encode(num)}", null, { r ->
        if (r.length()>0) { val o = r.getJSONObject(0)
            // The opt getters don't throw on a missing key: optInt gives 0, optString an empty
            // string and optDouble NaN. estado is passed through so the form can tell "Ocupada"
            // from other states.
            resp(Reserva(o.optInt("numeroHabitacion"), o.optString("nombreHuesped"), o.optString("fechaEntrada"), o.optString("fechaSalida"), o.optDouble("precioNoche").toFloat(), o.optString("tipoHabitacion"), o.optString("estado")))
        } else resp(null)
    }, { resp(null) }))
}

fun ConsultarHabitacionesPorTipo(ctx: Context, tipo: String, resp: (List<HabitacionEstado>) -> Unit) {
    val q = Volley.newRequestQueue(ctx)
    // The category is escaped into the query. Every array element becomes one HabitacionEstado
    // with the room number read as text, and an error yields an empty list.
    q.add(JsonArrayRequest(Request.Method.GET, "${BASE_URL}consultar_por_tipo.php?tipoHabitacion=${Uri.encode(tipo)}", null, { r ->
        val l = ArrayList<HabitacionEstado>()
        for (i in 0 until r.length()) { val o = r.getJSONObject(i); l.add(HabitacionEstado(o.optString("numeroHabitacion"), o.optString("nombreHuesped"), o.optString("estado"))) }
        resp(l)
    }, { resp(emptyList()) }))
}

fun ListarTodasLasReservas(ctx: Context, resp: (List<Reserva>) -> Unit) {
    val q = Volley.newRequestQueue(ctx)
    q.add(JsonArrayRequest(Request.Method.GET, "${BASE_URL}listar.php", null, { r ->
        val l = ArrayList<Reserva>()
        // Only the room number and price are read; the other text fields stay empty because the
        // report needs just the row count and the price sum.
        for (i in 0 until r.length()) { val o = r.getJSONObject(i); l.add(Reserva(o.optInt("numeroHabitacion"), "", "", "", o.optDouble("precioNoche").toFloat(), "")) }
        resp(l)
    }, { resp(emptyList()) }))
}

/**
 * Save and modify share one request builder and the same form fields; only the endpoint differs.
 */
fun GuardarReserva(r: Reserva, resp: (Boolean) -> Unit, ctx: Context) = enviarPOST("${BASE_URL}guardar.php", r, resp, ctx)
fun ModificarReserva(r: Reserva, resp: (Boolean) -> Unit, ctx: Context) = enviarPOST("${BASE_URL}modificar.php", r, resp, ctx)

fun BorrarReserva(num: String, resp: (Boolean) -> Unit, ctx: Context) {
    val q = Volley.newRequestQueue(ctx)
    // Only the room number is sent. The call succeeds when the JSON reply's resultado equals "1",
    // and any network error reports false.
    q.add(object : StringRequest(Method.POST, "${BASE_URL}borrar.php", { res -> resp(JSONObject(res).optString("resultado") == "1") }, { resp(false) }) {
        override fun getParams(): Map<String, String> = mapOf("numeroHabitacion" to num)
    })
}

fun enviarPOST(url: String, r: Reserva, resp: (Boolean) -> Unit, ctx: Context) {
    val q = Volley.newRequestQueue(ctx)
    // The reply body is parsed as a JSON object and resultado is compared as text, so both a
    // numeric 1 and the string "1" count as success.
    q.add(object : StringRequest(Method.POST, url, { res -> resp(JSONObject(res).optString("resultado") == "1") }, { resp(false) }) {
        // Volley sends getParams as a form-encoded POST body. estado is not sent, and the price is
        // Float.toString, for example "120.0".
        override fun getParams(): Map<String, String> = mapOf(
            "numeroHabitacion" to r.numeroHabitacion.toString(),
            "nombreHuesped" to r.nombreHuesped,
            "fechaEntrada" to r.fechaEntrada,
            "fechaSalida" to r.fechaSalida,

            "precioNoche" to r.precioNoche.toString(),
            "tipoHabitacion" to r.tipoHabitacion
        )
    })
}
