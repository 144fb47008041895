/*
 * Writes the items as a JSON array of objects, one per item with six named fields, to a .tmp file.
 * It then moves that file over the cache, and copies it over and deletes it if the rename fails.
 */
package com.lorbelix.gtvplayer

import android.util.JsonWriter
import java.io.File

internal fun salvarCacheArquivo(arquivoCache: File, novos: List<ItemVOD>) {
    // The temporary file sits in the cache file's own directory, next to the file it replaces.
    val temporario = File(arquivoCache.parentFile, "${arquivoCache.name}.tmp")
    // use closes the writer, which flushes the buffered output before the file is renamed or
    // copied.
    JsonWriter(temporario.outputStream().bufferedWriter(Charsets.UTF_8)).use { output ->
        output.beginArray()
        for (item in novos) {
            output.beginObject()
            output.name("id").value(item.id)
            output.name("nome").value(item.nome)
            output.name("categoria").value(item.categoria)
            output.name("categoriaId").value(item.categoriaId)
            output.name("imagem").value(item.imagem)
            output.name("extensao").value(item.extensao)
            output.endObject()
        }
        output.endArray()
    }
    // Fall back to copying when the rename fails
    if (!temporario.renameTo(arquivoCache)) {
        temporario.copyTo(arquivoCache, overwrite = true)
        temporario.delete()
    }
}
