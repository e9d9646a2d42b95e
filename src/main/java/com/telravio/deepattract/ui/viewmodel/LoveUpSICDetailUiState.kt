/*
 * Holds a fetched card detail and the selected dimension, which starts at chat; getCurReport maps
 * that dimension to the matching section of the report data.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.C_SICDim
import com.telravio.deepattract.data.model.SICardDetail
import com.telravio.deepattract.data.model.SICardDimDetail

data class LoveUpSICDetailUiState(
    val dtl: SICardDetail? = null,
    val curEnum: C_SICDim = C_SICDim.chat,
) {

    /**
     * Returns the report section for the currently selected dimension.
     */
    fun getCurReport(): SICardDimDetail? {
        if (dtl == null) return null
        // The result is also null when reportData is null. Each C_SICDim constant has its own
        // branch here, so a new constant needs one too.
        return when(curEnum) {
            C_SICDim.attraction -> dtl.reportData?.attraction
            C_SICDim.chat -> dtl.reportData?.chat
            C_SICDim.dating -> dtl.reportData?.dating
            C_SICDim.emotional_value -> dtl.reportData?.emotional_value
            C_SICDim.image -> dtl.reportData?.image
            C_SICDim.mindset -> dtl.reportData?.mindset
        }
    }
}
