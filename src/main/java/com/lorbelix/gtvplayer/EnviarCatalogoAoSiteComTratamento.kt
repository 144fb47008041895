/*
 * Calls enviarCatalogoAoSite and swallows any Exception it throws, so the suspend call returns
 * normally when sending fails.
 */
package com.lorbelix.gtvplayer

suspend fun enviarCatalogoAoSiteComTratamento(
    dnsList: List<EnderecoDNS>,
    usuario: String,
    itens: List<ItemVOD>,
    isSeries: Boolean
) {
    try {
        enviarCatalogoAoSite(dnsList, usuario, itens, isSeries)
    } catch (_: Exception) {
        // Apenas ignora falhas no envio
    }
}
