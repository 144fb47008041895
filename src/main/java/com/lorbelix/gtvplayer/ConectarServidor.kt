/*
 * Connects to the server group chosen in servidorDestino by validating the login against its DNS
 * entries. On success it saves the credentials and reports the switch through aoTrocarServidor.
 * Progress, error and message text go into Compose state holders. carregando is cleared in finally
 * on every path. IOException text comes from descreverErroRede, and other exceptions pass through
 * ocultarEnderecos.
 */
package com.lorbelix.gtvplayer

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.IOException

suspend fun conectarServidor(
    contexto: Context,
    aoTrocarServidor: (Int, String, String, List<EnderecoDNS>) -> Unit,
    carregando: MutableState<Boolean>,
    erro: MutableState<String?>,
    mensagem: MutableState<String?>,
    grupos: MutableState<List<GrupoServidor>>,
    servidorDestino: MutableIntState,
    usuario: MutableState<String>,
    senha: MutableState<String>
) {
            carregando.value = true
            erro.value = null
            mensagem.value = null
            try {
                val grupo = grupos.value.firstOrNull { it.numero == servidorDestino.intValue }
                    ?: throw Exception("Servidor não encontrado.")
                if (grupo.dns.isEmpty()) throw Exception("Este servidor ainda não tem DNS cadastrado no painel.")
                // The username is trimmed but the password is passed exactly as typed.
                val dnsAtivo = validarLoginXtream(grupo.dns, usuario.value.trim(), senha.value)
                // The DNS that accepted the login goes first and the rest keep their order. For
                // example, [A, B, C] with B active becomes [B, A, C].
                val dnsOrdenado = listOf(dnsAtivo) + grupo.dns.filter { it.id != dnsAtivo.id }
                // This runs only after validation succeeds, so a failed login saves nothing.
                salvarCredenciais(contexto, usuario.value.trim(), senha.value, servidorDestino.intValue)
                mensagem.value = "Conectado ao Servidor ${servidorDestino.intValue}."
                aoTrocarServidor(servidorDestino.intValue, usuario.value.trim(), senha.value, dnsOrdenado)
            } catch (e: Exception) {
                erro.value = if (e is IOException) {
                    descreverErroRede(e)
                } else {
                    ocultarEnderecos(e.message ?: "Não foi possível conectar a este servidor.")
                }
            } finally {
                carregando.value = false
            }
        }
