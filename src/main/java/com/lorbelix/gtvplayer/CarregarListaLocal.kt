/*
 * Reads the catalog from the cache file, or returns an empty list when the file is missing or
 * empty.
 */
package com.lorbelix.gtvplayer

import java.io.File

fun carregarListaLocal(arquivoCache: File): List<ItemVOD> {
    return if (arquivoCache.isFile && arquivoCache.length() > 0) lerCatalogoDoArquivo(arquivoCache) else emptyList()
}
