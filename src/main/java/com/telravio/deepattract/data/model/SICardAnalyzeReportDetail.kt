package com.telravio.deepattract.data.model

import kotlin.math.roundToInt

data class SICardAnalyzeReportDetail(
    val attraction: SICardDimDetail?,
    val chat: SICardDimDetail?,
    val dating: SICardDimDetail?,
    val emotional_value: SICardDimDetail?,
    val image: SICardDimDetail?,
    val meta: Meta?,
    val mindset: SICardDimDetail?
){

    fun avgScore():Int{
        return listOfNotNull(
            attraction, chat, dating, emotional_value, image, mindset
        ).mapNotNull {
            it.score
        }.mapNotNull {
            // Scores that fail to parse are skipped; if none remain, the average is 0.
            it.toFloatOrNull()
        }.average().let { if (it.isNaN()) 0 else it.roundToInt() }
    }

    // Tags each dimension with its kind, then returns the lowest-scoring ones first
    fun minScore(size:Int):List<SICardDimDetail>{
        return listOf(
            attraction?.copy(_enum = C_SICDim.attraction),
            chat?.copy(_enum = C_SICDim.chat),
            dating?.copy(_enum = C_SICDim.dating),
            emotional_value?.copy(_enum = C_SICDim.emotional_value),
            image?.copy(_enum = C_SICDim.image),
            mindset?.copy(_enum = C_SICDim.mindset),
        ).filterNotNull().sortedBy {
            // A missing score ranks as 0; the sort is stable, so tied dimensions keep the order
            // listed above.
            it.score?.toFloatOrNull()?:0f
        }.take(size)
    }
}
