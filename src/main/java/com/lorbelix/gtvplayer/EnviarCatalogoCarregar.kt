/*
 * Passes the DNS list, user, new items and series flag unchanged to enviarCatalogoAoSite.
 */
package com.lorbelix.gtvplayer

private suspend fun enviarCatalogoCarregar(
    dnsList: List<EnderecoDNS>,
    usuario: String,
    novos: List<ItemVOD>,
    series: Boolean
) {
    enviarCatalogoAoSite(dnsList, usuario, novos, series)
}
