/*
 * Provides three row composables for the chat screens: an archive choice with a checked icon, and
 * two reply rows with a copy button. All three are stateless apart from the coroutine scope that
 * runs the copy. LocalClipboard supplies Compose's suspend-based Clipboard, so each copy is
 * launched from rememberCoroutineScope and not run directly in the click handler. Any feedback is
 * given only after the copy call returns inside that coroutine.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.widget.Toast
import com.telravio.R
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.util.noRippleClickable
import kotlinx.coroutines.launch

/** An archive to choose for the chat: avatar, name and her details, checked while selected. */
@Composable
fun ArchiveItem(archiveVO: ArchiveVO, isSelectedState: Boolean, onClick: () -> Unit) {
    // Selection changes both the background and the border colour. Clickable sits before padding,
    // so the whole padded row responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelectedState) Color(0xFFF5F3FF) else Color.White, RoundedCornerShape(8.dp))
            .border(1.dp, if (isSelectedState) Color(0xFF8879FF) else Color(0xFFEDEBFA), RoundedCornerShape(8.dp))
            .noRippleClickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sized first and clipped afterwards, so the 40dp square is drawn as a circle.
        NetworkImage(model = archiveVO.avatar?.url, modifier = Modifier.size(40.dp).clip(CircleShape))
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the texts the space left over, which keeps the check icon pinned at the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(archiveVO.name, color = Color(0xFF252366), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(archiveVO.getArchiveInfoStr(), color = Color(0xFF848BAB), fontSize = 12.sp)
        }
        // The content description follows selection, so accessibility services announce the
        // checked state as well as showing it.
        Image(
            painterResource(if (isSelectedState) R.drawable.ic_archive_checked else R.drawable.ic_archive_normal),
            contentDescription = if (isSelectedState) "已选" else "未选",
            modifier = Modifier.size(20.dp),
        )
    }
}

/** A reply that the coach suggests sending to her, with a copy button. */
@Composable
fun ReplySuggestion(text: String) {
    val clipboard = LocalClipboard.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(Color(0xFFF5F3FF), RoundedCornerShape(8.dp))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(R.drawable.ic_chat_sug), contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // The same trimmed text is shown and copied, so the clipboard gets exactly what the user
        // sees.
        Text(text.trim(), color = Color(0xFF252366), fontSize = 15.sp, modifier = Modifier.weight(1f))
        Image(
            painterResource(R.drawable.ic_chat_copyx),
            contentDescription = "复制回复",
            modifier = Modifier
                .size(20.dp)
                .noRippleClickable {
                    // The toast comes after the copy call inside the coroutine. If that call
                    // throws, no toast is shown.
                    scope.launch {
                        // The action object is built with the clipboard and text, then invoked at
                        // once.
                        CopyMessageAction(clipboard, text.trim())()
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
                    }
                },
        )
    }
}

/** A recommended reply of an analysis, copied with one tap. */
@Composable
fun RecommendedChat(copyText: String, onCopySuccess: () -> Unit) {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(R.drawable.ic_chat_recommended), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        // Unlike ReplySuggestion, this text is shown and copied without trimming.
        Text(copyText, color = Color(0xFF252366), fontSize = 14.sp, modifier = Modifier.weight(1f))
        Image(
            painterResource(R.drawable.ic_copy_y),
            contentDescription = "复制",
            modifier = Modifier
                .size(20.dp)
                .noRippleClickable {
                    scope.launch {
                        // No toast is shown here: onCopySuccess runs after the copy returns and
                        // leaves the feedback to the caller.
                        CopyTextToClipboard(clipboard, copyText).copy()
                        onCopySuccess()
                    }
                },
        )
    }
}
