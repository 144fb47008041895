/*
 * Plays a list of alternative stream URLs with ExoPlayer inside a Compose screen. Helpers switch
 * source, reconnect, seek and pause. TelaPlayer creates a player per fontes list, attaches a
 * lifecycle observer and a playback listener through two DisposableEffects, starts source 1, and
 * shows an info panel for five seconds each time disparoEpg is incremented. The helpers share the
 * states fonteAtual, disparoEpg and reconexoes, so a source switch or a request for controls also
 * reopens the panel. buscarEpg fetches the short programme guide shown in that panel.
 */
package com.lorbelix.gtvplayer

import android.os.*
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.focus.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.*
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.*
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.text.SimpleDateFormat
import java.util.*
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import org.json.JSONObject

/** Toca a fonte n (começando em 1); o VOD mantém a posição. Mostra o painel. */
internal fun trocarFonte(
    fontes: List<String>, player: ExoPlayer, ehAoVivo: Boolean, fonteAtual: MutableIntState, disparoEpg: MutableIntState, n: Int
) {
    // The position is read before the media item is replaced. Live streams ignore it and start at
    // the default position, while VOD resumes there; switching at 125000 ms continues at 125000 ms
    // on the new source.
    val posicao = player.currentPosition
    fonteAtual.intValue = n
    // n is 1-based, so n = 2 plays fontes[1], and any n outside 1..fontes.size throws.
    val item = MediaItem.fromUri(fontes[n - 1])
    if (ehAoVivo) player.setMediaItem(item) else player.setMediaItem(item, posicao)
    player.prepare()
    player.play()
    // Changing the counter restarts the panel effect in TelaPlayer, so every switch briefly shows
    // the new source number.
    disparoEpg.intValue++
}

internal fun reconectarContando(player: ExoPlayer, reconexoes: MutableIntState, ehAoVivo: Boolean) {
    // The count feeds the diagnostic line in the panel.
    reconexoes.intValue++
    // ao vivo volta para a borda da transmissão
    if (ehAoVivo) player.seekToDefaultPosition()
    // prepare reloads the current item; VOD keeps its position because only live streams seek
    // here.
    player.prepare()
    player.play()
}

internal fun pularPlayer(player: ExoPlayer, ms: Long) {
    // The target is clamped to 0 and, once the duration is known, to the duration; for example
    // position 5000 with ms = -10000 seeks to 0.
    var alvo = (player.currentPosition + ms).coerceAtLeast(0)
    if (player.duration != C.TIME_UNSET) alvo = alvo.coerceAtMost(player.duration)
    player.seekTo(alvo)
}

internal fun mostrarControlesPlayer(playerViewRef: MutableState<PlayerView?>, disparoEpg: MutableIntState) {
    // While the view is not yet created only the panel is shown.
    playerViewRef.value?.showController()
    disparoEpg.intValue++
}

internal fun alternarPausa(player: ExoPlayer) {
    // Flipping playWhenReady pauses or resumes without reloading the media.
    player.playWhenReady = !player.playWhenReady
}

/** EPG curto do canal (títulos e descrições em base64). */
internal fun buscarEpg(dns: String, u: String, p: String, canalId: Int): List<ProgramaEpg> {
    // A missing epg_listings array throws JSONException, and TelaPlayer turns that into an empty
    // guide through runCatching.
    val lista = JSONObject(lerUrl(urlApi(dns, u, p, "get_short_epg") + "&stream_id=$canalId")).getJSONArray("epg_listings")
    // The MIME decoder accepts line breaks inside the encoded text.
    val base64 = { s: String -> String(Base64.getMimeDecoder().decode(s)) }
    return (0 until lista.length()).map { i ->
        lista.getJSONObject(i).run {
            // Timestamps arrive in seconds as strings and are multiplied by 1000 to give
            // milliseconds for Date; a missing or non-numeric value makes toLong throw.
            ProgramaEpg(base64(optString("title")), base64(optString("description")),
                optString("start_timestamp").toLong() * 1000, optString("stop_timestamp").toLong() * 1000)
        }
    }.sortedWith(ProgramaEpgInicioComparator())
}

@Composable
internal fun TelaPlayer(
    titulo: String,
    fontes: List<String>,
    ehAoVivo: Boolean,
    epg: (suspend () -> List<ProgramaEpg>)? = null,
    aoTerminarAtual: (() -> Unit)? = null,
    aoVoltar: () -> Unit
) {
    val contexto = LocalContext.current
    // The player is remembered per fontes, so a new list, such as the next episode, builds a fresh
    // ExoPlayer and re-runs the effects keyed on player. paradasBuffer, reconexoes and the
    // diagnostic flag are not keyed and carry over.
    val player = remember(fontes) { ExoPlayer.Builder(contexto).build() }
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }
    val disparoEpg = remember { mutableIntStateOf(0) }
    val painelEpgVisivel = remember { mutableStateOf(false) }
    val fonteAtual = remember(fontes) { mutableIntStateOf(1) }
    val mostrarDiagnostico = remember { mutableStateOf(false) }
    val paradasBuffer = remember { mutableIntStateOf(0) }
    val reconexoes = remember { mutableIntStateOf(0) }
    val programas = remember { mutableStateOf<List<ProgramaEpg>>(emptyList()) }
    // rememberUpdatedState lets the long-lived listener call the latest aoTerminarAtual without
    // being rebuilt when the callback changes.
    val aoTerminar = rememberUpdatedState(aoTerminarAtual)
    val manipulador = remember { Handler(Looper.getMainLooper()) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val foco = remember { FocusRequester() }
    DisposableEffect(lifecycle, player) {
        // Pauses when the screen stops and resumes when it starts again.
        val observer = LifecycleEventObserver { _, evento ->
            if (evento == Lifecycle.Event.ON_STOP) player.pause()
            if (evento == Lifecycle.Event.ON_START) player.play()
        }
        lifecycle.addObserver(observer)
        PlayerLifecycleDisposable(lifecycle, observer, player)
    }
    DisposableEffect(player) {
        val ouvinte = PlayerCanalListener(
            Ref.IntRef(), Ref.IntRef(), ehAoVivo, manipulador, paradasBuffer, player, reconexoes,
            aoTerminar, Ref.BooleanRef(), fontes, fonteAtual, disparoEpg
        )
        // The listener is added before trocarFonte loads source 1, so it sees the first load as
        // well.
        player.addListener(ouvinte)
        trocarFonte(fontes, player, ehAoVivo, fonteAtual, disparoEpg, 1)
        PlayerListenerDisposable(manipulador, player, ouvinte)
    }
    LaunchedEffect(fontes) {
        foco.requestFocus()
        // An EPG failure leaves the list empty, and the panel then shows only the title and the
        // source.
        if (epg != null) programas.value = runCatching { epg() }.getOrDefault(emptyList())
    }
    // cada mudança de disparoEpg mostra o painel por alguns segundos
    LaunchedEffect(disparoEpg.intValue) {
        // The effect is keyed on the counter value, so a new increment cancels the running delay
        // and the five seconds start over.
        painelEpgVisivel.value = true
        delay(5000)
        painelEpgVisivel.value = false
    }
    BackHandler(onBack = aoVoltar)
    Box(
        Modifier.fillMaxSize().background(Color.Black).focusRequester(foco).focusable()
            .onKeyEvent(PlayerKeyHandler(ehAoVivo, fontes, player, playerViewRef, disparoEpg, painelEpgVisivel, fonteAtual, mostrarDiagnostico))
    ) {
        // update: o próximo episódio traz um player novo para a mesma PlayerView
        AndroidView({
            PlayerView(it).apply {
                // Blocking descendant focus keeps focus and key events on the surrounding Box,
                // whose onKeyEvent handler drives playback.
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                playerViewRef.value = this
            }
        }, Modifier.fillMaxSize()) { it.player = player }
        if (painelEpgVisivel.value) {
            // The formatter is rebuilt on each recomposition while the panel is visible, and it
            // formats in the device's default time zone.
            val hora = SimpleDateFormat("HH:mm", Locale.getDefault())
            Column(Modifier.align(Alignment.BottomStart).background(Color(0xCC000000)).padding(16.dp)) {
                Text(titulo, color = Color.White)
                Text("Fonte ${fonteAtual.intValue} de ${fontes.size}", color = Color.LightGray)
                // Shows at most two programmes that have not yet ended, in the start order set by
                // buscarEpg, typically the current one and the next.
                programas.value.filter { it.fim > System.currentTimeMillis() }.take(2).forEach {
                    Text("${hora.format(Date(it.inicio))}–${hora.format(Date(it.fim))}  ${it.titulo}", color = Color.White)
                }
                if (mostrarDiagnostico.value) {
                    Text("Paradas: ${paradasBuffer.intValue}  Reconexões: ${reconexoes.intValue}", color = Color.Yellow)
                }
            }
        }
    }
}
