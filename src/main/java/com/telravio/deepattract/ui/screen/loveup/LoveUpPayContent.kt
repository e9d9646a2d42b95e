/*
 * Renders the purchase page for the card product. A decorative image, stacked headings, four
 * feature tiles, a wrapping set of problem chips and a card preview all scroll inside a weighted
 * column, and the buy action bar sits below that column, outside the scroll. The composable keeps
 * no state of its own. It reads cardInfo to fill the action bar and sends each of the bar's four
 * callbacks to a helper that gets the view model, the navigation controller or the resultShown
 * flag.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.ui.viewmodel.BuyLoveUpCardInfo
import com.telravio.deepattract.ui.viewmodel.LoveUpCardPayViewModel

private fun isResultShown(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setResultShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
internal fun LoveUpPayContent(
    model: LoveUpCardPayViewModel,
    controller: NavHostController,
    cardInfo: State<BuyLoveUpCardInfo>,
    resultShown: MutableState<Boolean>,
    paddingValues: PaddingValues
) {
    // Decorative background image, drawn behind the content column
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        // The offset moves only where the image is drawn, not the space it takes in layout. The
        // Row pins its right edge to the screen's right side, so shifting it 12dp right pushes the
        // last 12dp of its 207dp width past that edge, and 95dp moves it down into the heading
        // area.
        Image(
            painter = painterResource(R.drawable.ic_lu_img_bg),
            contentDescription = "",
            modifier = Modifier
                .width(207.dp)
                .height(137.dp)
                .offset(12.dp, 95.dp)
        )
    }
    // Only this outer column fills the screen. The action bar stays on screen because the inner
    // column below takes the leftover height through weight.
    Column(modifier = Modifier.fillMaxSize()) {
        // Modifier order matters here. weight(1f) lets this column take only the height left after
        // the action bar is measured. Top padding from the scaffold's PaddingValues comes before
        // verticalScroll, so it stays fixed and the content scrolls beneath it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .weight(1f)
                .padding(top = paddingValues.calculateTopPadding())
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(30.dp))
            Text(
                text = "\u4e00\u6b21\u751f\u6210\u4e24\u5f20\u5361",
                color = Color(0xFF252366),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Row {
                Text(
                    text = "\u5148\u770b\u6e05",
                    color = Color(0xFF252366),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // Text's color parameter takes only a solid Color, so the gradient goes through
                // TextStyle.brush. Placed next to the plain text in a Row, the two pieces read as
                // one line with only the second part in purple-to-pink.
                Text(
                    text = "\u5173\u7cfb\uff0c\u518d\u770b\u6e05\u81ea\u5df1",
                    style = TextStyle(
                        brush = Brush.horizontalGradient(listOf(Color(0xFF612EFC), Color(0xFFF96DDC))),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            Text(
                text = "\u53cc\u5361\u8bca\u65ad\u4f60\u7684\u604b\u7231\u73b0\u72b6\u548c\u6210\u957f\u65b9\u5411",
                color = Color(0xFF252366),
                fontSize = 11.sp
            )
            Spacer(Modifier.height(28.dp))
            // With four tiles and spacedBy(4.dp) there are three gaps, so 12dp of the row width
            // goes to spacing and the tiles share the rest.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                LoveUpTop(R.drawable.ic_lu_top_1, "\u7cbe\u51c6\u5206\u6790", "AI \u6df1\u5ea6\u5206\u6790")
                LoveUpTop(R.drawable.ic_lu_top_2, "\u9690\u79c1\u5b89\u5168", "\u8d44\u6599\u4ec5\u7528\u4e8e\u5206\u6790")
                LoveUpTop(R.drawable.ic_lu_top_3, "\u957f\u671f\u4fdd\u5b58", "\u968f\u65f6\u67e5\u770b\u62a5\u544a")
                LoveUpTop(R.drawable.ic_lu_top_4, "\u4e13\u4e1a\u53ef\u9760", "\u7ed3\u6784\u5316\u62a5\u544a\u5efa\u8bae")
            }
            Spacer(Modifier.height(22.dp))
            // Centers the heading between two 8dp icons with 12dp gaps on each side. The cluster
            // is the text width plus 40dp, and it stays in the middle whatever the text length.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_sjx),
                    contentDescription = "",
                    modifier = Modifier.size(8.dp)
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "\u53cc\u5361\u4e3a\u4f60\u89e3\u51b3\u8fd9\u4e9b\u95ee\u9898",
                    color = Color(0xFF252366),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(12.dp))
                Image(
                    painter = painterResource(R.drawable.ic_sjx),
                    contentDescription = "",
                    modifier = Modifier.size(8.dp)
                )
            }
            Spacer(Modifier.height(10.dp))
            // Wrapping and spacing rules for the chips are set by configureFlexBox, which gets the
            // FlexBox config scope as this. Chips that do not fit on one line move to the next.
            FlexBox(modifier = Modifier.fillMaxWidth(), config = { configureFlexBox(this) }) {
                LoveUpProblem(R.drawable.ic_lu_jj_1, "\u804a\u5f88\u4e45\u6ca1\u8fdb\u5c55")
                LoveUpProblem(R.drawable.ic_lu_jj_2, "\u5979\u5ffd\u51b7\u5ffd\u70ed")
                LoveUpProblem(R.drawable.ic_lu_jj_3, "\u6015\u88ab\u5f53\u670b\u53cb")
                LoveUpProblem(R.drawable.ic_lu_jj_4, "\u4e0d\u77e5\u9053\u95ee\u9898\u5728\u54ea")
                LoveUpProblem(R.drawable.ic_lu_jj_5, "\u60f3\u63d0\u5347\u81ea\u5df1")
            }
            Spacer(Modifier.height(15.dp))
            // The two false flags and the two body values are passed by position, so their meaning
            // comes from LoveUpCardContent's parameter order.
            LoveUpCardContent(false, false, payCardBody, payCardBodyAlt)
            Spacer(Modifier.height(16.dp))
        }
        // cardInfo.value is read here during composition, so the action bar is rebuilt whenever
        // that State changes. The pay callback gets the State holder itself, not a copy of its
        // value, so the handler can read the card info that is current when the click happens.
        LoveCardConfirmBuyAction(
            cardInfo.value,
            { changePayType(model, it) },
            { openAgreement(controller) },
            { changeAgreement(model, it) },
            { onPayClick(model, cardInfo, resultShown) }
        )
    }
}
