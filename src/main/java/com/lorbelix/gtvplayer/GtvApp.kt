/*
 * Root composable of the app. It loads the server groups from the panel once and shows a login
 * form until a Sessao exists, then switches between a home menu and the channel, movie and series
 * screens. Connecting goes through conectarServidor, whose success callback builds the Sessao and
 * starts a background preload of both VOD catalogues. The file also provides the focus-border
 * modifier used across screens and an image composable that downloads each URL once into
 * pastaCacheImagensGTV and then decodes it from disk.
 */
package com.lorbelix.gtvplayer

import android.content.Context
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.*
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.io.File
import java.net.URL
import kotlinx.coroutines.*

/** Pasta onde capas e logos são guardados depois do primeiro download. */
var pastaCacheImagensGTV: File? = null

/** Servidor conectado: a DNS que aceitou o login vem primeiro. */
internal class Sessao(val servidor: Int, val usuario: String, val senha: String, val dns: List<EnderecoDNS>, val esportes: List<String>)

@Composable
fun GtvApp() {
    val contexto = LocalContext.current
    val prefs = remember { contexto.getSharedPreferences("gtv", Context.MODE_PRIVATE) }
    val grupos = remember { mutableStateOf<List<GrupoServidor>>(emptyList()) }
    val carregando = remember { mutableStateOf(false) }
    val erro = remember { mutableStateOf<String?>(null) }
    val mensagem = remember { mutableStateOf<String?>(null) }
    /**
     * The saved server, user and password only seed the form; server 1 is used when nothing is
     * saved.
     */
    val servidor = remember { mutableIntStateOf(prefs.getInt("servidor", 1)) }
    val usuario = remember { mutableStateOf(prefs.getString("usuario", "").orEmpty()) }
    val senha = remember { mutableStateOf(prefs.getString("senha", "").orEmpty()) }
    val sessao = remember { mutableStateOf<Sessao?>(null) }
    /**
     * Holds "inicio" or one of the menu labels "Canais", "Filmes" or "Séries", and the when below
     * routes by these exact strings.
     */
    val tela = remember { mutableStateOf("inicio") }
    val escopo = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        // A saved "endereco_site" preference overrides the string resource. The result goes into
        // the top-level enderecoSite, which enviarCatalogoAoSite also reads later.
        enderecoSite = prefs.getString("endereco_site", null) ?: contexto.getString(R.string.endereco_site)
        try {
            // Any failure, whether network or JSON, leaves grupos empty, so no server chips appear
            // and only the error text is shown.
            grupos.value = withContext(Dispatchers.IO) { lerGruposDoSite(enderecoSite) }
        } catch (e: Exception) {
            erro.value = "Não foi possível carregar os servidores do painel."
        }
    }
    MaterialTheme(colorScheme = darkColorScheme()) {
        Surface(Modifier.fillMaxSize()) {
            val s = sessao.value
            if (s == null) {
                Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("GTV Player", style = MaterialTheme.typography.headlineMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // There is one chip per loaded group, and a chip shows as selected when
                        // its numero equals the chosen server.
                        grupos.value.forEach { g ->
                            FilterChip(g.numero == servidor.intValue, { servidor.intValue = g.numero }, { Text("Servidor ${g.numero}") })
                        }
                    }
                    OutlinedTextField(usuario.value, { usuario.value = it }, label = { Text("Usuário") }, singleLine = true)
                    OutlinedTextField(
                        senha.value, { senha.value = it }, label = { Text("Senha") }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation()
                    )
                    // The button is disabled while carregando is true, and that same state is
                    // passed to conectarServidor.
                    Button(enabled = !carregando.value, onClick = {
                        escopo.launch {
                            conectarServidor(contexto, { n, u, p, dns ->
                                val nova = Sessao(n, u, p, dns, grupos.value.first { it.numero == n }.esportes)
                                sessao.value = nova
                                // pré-carga dos dois catálogos, fora das telas
                                for (series in listOf(false, true)) escopo.launch {
                                    val chave = chaveCatalogo(nova, series)
                                    // finalizar sits in finally, so it is called with the same key
                                    // whether the load completes, throws or is cancelled.
                                    PrecargaVOD.iniciar(chave)
                                    try {
                                        carregarCatalogoVOD(contexto, nova, series, mutableStateOf(emptyList()), mutableStateOf(true), mutableStateOf(null))
                                    } finally {
                                        PrecargaVOD.finalizar(chave)
                                    }
                                }
                            }, carregando, erro, mensagem, grupos, servidor, usuario, senha)
                        }
                    }) { Text("Conectar") }
                    if (carregando.value) Text("Conectando...")
                    erro.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            } else {
                // A back press on any sub-screen returns to the menu. On the menu no handler is
                // composed, so back falls through to the system default.
                if (tela.value != "inicio") BackHandler { tela.value = "inicio" }
                when (tela.value) {
                    "inicio" -> Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        mensagem.value?.let { Text(it) }
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            listOf("Canais", "Filmes", "Séries").forEach { nome ->
                                Button({ tela.value = nome }, Modifier.destaqueFoco(RoundedCornerShape(50))) { Text(nome) }
                            }
                        }
                        // The sports entries come from the group chosen at login and are copied
                        // into the Sessao.
                        if (s.esportes.isNotEmpty()) Text("Esportes", style = MaterialTheme.typography.titleMedium)
                        s.esportes.forEach { Text(it) }
                    }
                    "Canais" -> TelaCanais(s)
                    else -> TelaVOD(s, tela.value == "Séries")
                }
            }
        }
    }
}

/** Borda visível enquanto o elemento (ou um filho) tem o foco. */
fun Modifier.destaqueFoco(shape: Shape): Modifier = composed {
    // Each element keeps its own flag; hasFocus is also true while a child of the element holds
    // focus.
    var comFoco by remember { mutableStateOf(false) }
    // The border is always drawn and only its colour changes, so gaining focus never shifts the
    // layout.
    onFocusChanged { comFoco = it.hasFocus }.border(3.dp, if (comFoco) Color.White else Color.Transparent, shape)
}

/** Logo ou capa: baixada uma vez para pastaCacheImagensGTV e desenhada do arquivo. */
@Composable
internal fun ImagemCache(url: String, modifier: Modifier) {
    // produceState restarts when url changes. The image stays null, showing an empty box, until
    // loading finishes, and it stays null if loading fails.
    val imagem by produceState<ImageBitmap?>(null, url) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                // The file name is the hex hash of the URL (a hash of 255 gives "ff"). When the
                // file already exists it is decoded without any network call.
                val arquivo = File(pastaCacheImagensGTV, Integer.toHexString(url.hashCode()))
                if (!arquivo.isFile) arquivo.writeBytes(URL(url).readBytes())
                // runCatching turns download and decode exceptions into null, and decodeFile
                // returns null for data it cannot decode.
                BitmapFactory.decodeFile(arquivo.path)?.asImageBitmap()
            }.getOrNull()
        }
    }
    Box(modifier.background(Color(0xFF2A2A3A))) {
        imagem?.let { Image(it, null, Modifier.fillMaxWidth(), contentScale = ContentScale.Crop) }
    }
}
