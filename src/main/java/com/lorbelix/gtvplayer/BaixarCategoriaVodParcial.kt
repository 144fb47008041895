/*
 * Fetches one VOD category while holding a semaphore permit, with up to two attempts. Under the
 * mutex it then either counts a failure in falhas or appends the items to the shared acumulado
 * list and hands a copy to aoParcial.
 */
package com.lorbelix.gtvplayer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

suspend fun baixarCategoriaVodParcial(
    semaforo: Semaphore,
    base: String,
    u: String,
    p: String,
    action: String,
    catId: String,
    series: Boolean,
    categorias: Map<String, String>,
    trava: Mutex,
    aoParcial: (suspend (List<ItemVOD>) -> Unit)?,
    falhas: Ref.IntRef,
    acumulado: ArrayList<ItemVOD>
) {
            // semaforo limita quantas categorias são buscadas ao mesmo tempo.
            semaforo.withPermit {
                var itensCategoria: List<ItemVOD>? = null
                // até duas tentativas por categoria
                repeat(2) {
                    // A second call happens only if the first returned null. Any non-null result,
                    // even an empty list, is kept.
                    if (itensCategoria == null) {
                        itensCategoria = baixarCategoriaVOD(base, u, p, action, catId, series, categorias)
                    }
                }
                val snapshot: List<ItemVOD>? = trava.withLock {
                    if (itensCategoria == null) {
                        falhas.element++
                        null
                    } else {
                        acumulado.addAll(itensCategoria!!)
                        // The copy is taken inside the lock, so the callback gets a fixed list
                        // while other categories keep appending.
                        ArrayList(acumulado)
                    }
                }
                // The callback runs after the lock is released, so it does not block other
                // categories from merging.
                if (snapshot != null) aoParcial?.invoke(snapshot)
            }
        }
