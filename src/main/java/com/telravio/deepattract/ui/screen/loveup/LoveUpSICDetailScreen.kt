/*
 * Displays one saved report: it asks the view model to load the detail for the given id, turns the
 * loaded report's average score into a score string and a percentile, and hands these along with
 * the live state to LoveUpSICDetailContent. A top bar offers a regenerate action that switches to
 * the form screen.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.viewmodel.LoveUpSICDetailViewModel
import com.telravio.deepattract.util.ScoreCalcUtils
import com.telravio.deepattract.util.noRippleClickable

@Composable
fun LoveUpSICDetailScreen(
    viewModel: LoveUpSICDetailViewModel = viewModel(),
    id: Long,
) {
    // Keyed on id, so the load runs once per id and is not repeated on recomposition.
    LaunchedEffect(id) {
        viewModel.loadDtl(id)
    }
    // Collection pauses while the screen's lifecycle is below STARTED, and the content keeps
    // receiving the latest loaded detail.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val controller = LocalNavHostController.current
    // Missing report data counts as a score of "0"
    val score = state.value.dtl?.reportData?.avgScore()?.toString() ?: "0"
    // Until the detail finishes loading, this percentile is derived from "0".
    val percentile = ScoreCalcUtils.scoreToPercentile(score)
    
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TitleBar("自我提升报告", {
                // The align call means the title bar's action slot is a Box scope, which pins the
                // text to the right edge.
                Text(
                    text = "重新生成",
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 0.dp)
                        .noRippleClickable {
                            // Replace this report screen with the form to generate a new one
                            controller.popBackStack()
                            controller.navigate("LoveUpSICForm")
                        }.align(Alignment.CenterEnd),
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp,
                )
            })
        },
    ) { paddingValues ->
        LoveUpSICDetailContent(
            paddingValues,
            viewModel,
            state,
            score,
            percentile
        )
    }
}
