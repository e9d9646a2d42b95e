/*
 * Asks the view model to open a pushed video card. On success it navigates to the course detail
 * screen for the returned course id; when there is nothing to play it shows a short toast.
 */
package com.telravio.deepattract.ui.screen.chat

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.cloud.model.PushVideoCard
import com.telravio.deepattract.ui.viewmodel.ChatViewModel

internal class OpenPushVideoAction(
    private val viewModel: ChatViewModel,
    private val video: PushVideoCard,
    private val navHostController: NavHostController,
    private val context: Context
) {
    operator fun invoke() {
        viewModel.openPushVideo(
            video = video,
            onOpen = { courseId ->
                navHostController.navigate("CourseDetail/{id}".replace("{id}", courseId.toString()))
            },
            onEmpty = {
                Toast.makeText(context, "暂无法播放该视频", Toast.LENGTH_SHORT).show()
            }
        )
    }
}
