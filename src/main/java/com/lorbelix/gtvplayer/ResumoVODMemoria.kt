package com.lorbelix.gtvplayer

internal object ResumoVODMemoria {
    /**
     * Holds at most two summaries, one per value of series.
     */
    private val resumos = HashMap<Boolean, ResumoCategoriasVOD>()

    // Só devolve o resumo se ele foi gerado a partir da mesma lista (mesma instância)
    @Synchronized
    fun obter(series: Boolean, origem: List<ItemVOD>): ResumoCategoriasVOD? =
        resumos[series]?.takeIf { it.origem === origem }

    @Synchronized
    fun guardar(series: Boolean, resumo: ResumoCategoriasVOD) {
        // Replaces the earlier summary for this flag, whatever its origem.
        resumos[series] = resumo
    }

    @Synchronized
    fun limpar() {
        resumos.clear()
    }
}
