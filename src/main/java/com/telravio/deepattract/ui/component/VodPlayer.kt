/*
 * Renders an Aliyun on-demand video player in Compose, with a full-screen wrapper and a custom
 * seek bar. VodPlayer draws frames into a TextureView bound to the passed AliPlayer and shows the
 * overlays: cover image, play button, speed chip, bottom bar and seek preview. It sends every user
 * action (play/pause, seek, speed, full screen) to VodPlayerController and does not change the
 * player's state itself. Playback position comes in as curProgress/maxProgress and is kept as a
 * 0..1 fraction that DraggableProgressSlider shows and edits. FullScreenContainer locks landscape,
 * hides system bars and runs a dialog whose overlay toggles on tap and hides after two seconds; it
 * passes the measured size, that visibility flag and the toggle callback to its content.
 */
package com.telravio.deepattract.ui.component

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.aliyun.player.AliPlayer
import com.telravio.R
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toTimeFormat
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Stateless toward playback: playing, curProgress, maxProgress and speed come from the caller, and
 * every action is routed through controller, so with a null controller the buttons and gestures do
 * nothing. Progress values are in milliseconds and are divided by 1000 before formatting.
 */
@Composable
fun VodPlayer(
    modifier: Modifier = Modifier,
    player: AliPlayer,
    playing: Boolean = false,
    curProgress: Long = 0,
    maxProgress: Long = 100,
    firstFrame: String? = null,
    speed: String,
    showBottomController: Boolean = true,
    isFullscreen: Boolean = false,
    controller: VodPlayerController? = null,
    onTap: () -> Unit = {},
    overlayVisible: Boolean = true,
) {

    // Saved across configuration changes so the cover image does not come back after rotation once
    // playback has begun.
    var started by rememberSaveable { mutableStateOf(false) }
    // Shown position as a fraction of maxProgress, kept between 0 and 1; the slider also writes it
    // when the user lets go of it or taps it.
    var progressFraction by rememberSaveable { mutableFloatStateOf(0f) }
    // True only during a full-screen horizontal swipe; while set, incoming progress updates are
    // ignored and the preview value below is shown instead.
    var isSeekDragging by remember { mutableStateOf(false) }
    var seekProgress by remember { mutableFloatStateOf(0f) }
    // Width in pixels used to scale swipe distance; it is measured only in full screen, so it
    // stays 0 until then.
    var containerWidth by remember { mutableFloatStateOf(0f) }
    // These wrappers let the long-lived gesture detector and lifecycle observer read the latest
    // values without being restarted on every recomposition.
    val currentController by rememberUpdatedState(controller)
    val latestProgressFraction by rememberUpdatedState(progressFraction)
    val currentPlaying by rememberUpdatedState(playing)

    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Keyed on the owner so the observer is moved if the owner changes and is always removed when
    // the player leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // When the host pauses (for example, the app goes to the background) and video is
                // playing, a pause is requested through the controller. Other events are ignored.
                Lifecycle.Event.ON_PAUSE -> {
                    if (currentPlaying) {
                        controller?.playStateChange(false)
                    }
                }

                else -> {}
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Example: curProgress 30000 and maxProgress 120000 give 0.25. A zero or negative maxProgress
    // leaves the fraction unchanged, which avoids dividing by zero.
    LaunchedEffect(curProgress, maxProgress) {
        if (maxProgress > 0 && !isSeekDragging) {
            progressFraction = (curProgress.toFloat() / maxProgress).coerceIn(0f, 1f)
        }
    }

    // Only moves false to true; pausing later does not bring the cover image back.
    LaunchedEffect(playing) {
        if (playing) {
            started = true
        }
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .onGloballyPositioned {
                // Outside full screen the width is not tracked, because swipe seeking is only
                // installed in full screen.
                if (isFullscreen) {
                    containerWidth = it.size.width.toFloat()
                }
            }
            .then(
                if (isFullscreen && maxProgress > 0) Modifier.pointerInput(maxProgress, isFullscreen) {
                    var dragStartFraction = 0f
                    var dragTotalX = 0f
                    // Seeking is relative: the swipe starts from the current fraction, and
                    // crossing the full width moves only half the duration. Example: width 2000
                    // px, drag 400 px right from 0.25 gives 0.25 + 400/2000 × 0.5 = 0.35. The seek
                    // is sent once, on release; a cancelled drag seeks nowhere.
                    detectDragGestures(
                        onDragStart = { offset ->
                            dragStartFraction = latestProgressFraction
                            dragTotalX = 0f
                            isSeekDragging = true
                            seekProgress = dragStartFraction
                        },
                        onDragEnd = {
                            isSeekDragging = false
                            currentController?.seekTo(seekProgress)
                        },
                        onDragCancel = { isSeekDragging = false },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            dragTotalX += dragAmount.x
                            val delta = dragTotalX / containerWidth * 0.5f
                            seekProgress = (dragStartFraction + delta).coerceIn(0f, 1f)
                        },
                    )
                } else Modifier
            )
            .combinedClickable(
                onDoubleClick = { controller?.playStateChange(!playing) },
                onClick = onTap
            )
            .background(Color.White, RoundedCornerShape(8.dp)),
    ) {
        // The factory runs once per view instance. The empty update block means later
        // recompositions never touch the TextureView, and the player is attached only through the
        // surface callbacks.
        AndroidView(
            factory = { context ->
                Log.i("StMarkdown", "VodPlayer: Creating TextureView")
                TextureView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                            // A new Surface wraps each texture that becomes available, so the
                            // player follows the view when it is recreated.
                            player.setSurface(Surface(surface))
                        }

                        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                            // Tells the player that the output size changed so it can re-layout
                            // the video.
                            player.surfaceChanged()
                        }

                        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                            // The player is detached before the texture goes away. Returning true
                            // lets the TextureView release the SurfaceTexture itself.
                            player.setSurface(null)
                            return true
                        }

                        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = {
            }

        )

        // The cover image sits above the video until playback has started once, which hides the
        // blank texture before the first frame.
        if (!started) {
            NetworkImage(
                firstFrame,
                "",
                ContentScale.Crop,
                Modifier.fillMaxSize(),
            )
        }

        // Centre play button shown whenever playback is paused; tapping it only asks the
        // controller to play.
        if (!playing) {
            Image(
                painter = painterResource(R.drawable.ic_video_play),
                contentDescription = "",
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.Center)
                    .noRippleClickable {
                        controller?.playStateChange(true)
                    }
            )
        }

        // Preview while swiping shows the target time over the total time before any seek is sent.
        if (isSeekDragging && isFullscreen) {
            // Example: seekProgress 0.35 with maxProgress 120000 gives 42000 ms, formatted as 42
            // seconds.
            val displayMs = (seekProgress * maxProgress).toLong()
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(
                        Color(0xAA000000),
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp)
            ) {
                Text(
                    text = "${(displayMs / 1000).toInt().toTimeFormat()} / ${(maxProgress / 1000).toInt().toTimeFormat()}",
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
        }

        // Speed chip in the top-right corner; in full screen it is pushed down to 42 dp so it
        // clears the title bar drawn by FullScreenContainer.
        Row(
            modifier = Modifier
                .height(19.dp)
                .align(Alignment.TopEnd)
                .offset(x = (-6).dp, y = if (isFullscreen) 42.dp else 6.dp)
                .background(
                    Color(0x6B000000),
                    RoundedCornerShape(50)
                )
                .noRippleClickable {
                    controller?.clickSpeed()
                }
                .padding(horizontal = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_play_speed),
                contentDescription = "",
                modifier = Modifier
                    .size(12.dp)
            )
            Spacer(modifier = Modifier.width(3.dp))
            Text(
                text = speed,
                color = Color.White,
                fontSize = 10.sp,
                lineHeight = 10.sp
            )
        }

        // While the user swipes, the bar shows the preview position instead of the reported one,
        // so the time text and the slider move with the finger.
        if (showBottomController) {
            val displayFraction = if (isSeekDragging) seekProgress else progressFraction
            val displayCurProgress = if (isSeekDragging) (seekProgress * maxProgress).toLong() else curProgress
            // Held in a lambda so the same bar can be placed directly or inside the fading wrapper
            // below.
            val bottomContent: @Composable () -> Unit = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = if (isFullscreen) 16.dp else 6.dp)
                        .align(Alignment.BottomCenter),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        imageVector = if (playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = "",
                        modifier = Modifier
                            .size(25.dp)
                            .noRippleClickable {
                                controller?.playStateChange(!playing)
                            },
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "${(displayCurProgress / 1000).toInt().toTimeFormat()} / ${(maxProgress / 1000).toInt().toTimeFormat()}",
                        color = Color.White,
                        fontSize = 10.sp
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // With no known duration the slider would have nothing to map to, so a
                    // weighted spacer keeps the full-screen icon at the end of the row.
                    if (maxProgress > 0) {
                        // The slider keeps a dragged value to itself and hands it to onValueChange
                        // on release. The real seek goes out once in onValueChangeFinished, using
                        // the fraction at that moment.
                        DraggableProgressSlider(
                            value = displayFraction,
                            onValueChange = { progressFraction = it },
                            onValueChangeFinished = {
                                controller?.seekTo(progressFraction)
                            },
                            modifier = Modifier.weight(1f)
                        )
                    } else {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    Image(
                        painter = painterResource(R.drawable.ic_full_screen),
                        contentDescription = "",
                        modifier = Modifier
                            .size(25.dp)
                            .noRippleClickable {
                                controller?.fullScreen()
                            }
                    )
                }
            }

            // In full screen the bar fades with the tap-driven overlay flag; in normal mode it is
            // always shown.
            if (isFullscreen) {
                AnimatedVisibility(
                    visible = overlayVisible,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    bottomContent()
                }
            } else {
                bottomContent()
            }
        }
    }
}

/**
 * Draws a thin track, a filled part for value (0..1) and a circular thumb on one Canvas-backed
 * box; position input is turned back into a fraction of the measured width.
 */
@Composable
fun DraggableProgressSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    trackColor: Color = Color(0x6BFFFFFF),
    progressColor: Color = Color(0xFF8879FF),
    thumbColor: Color = Color(0xFF8879FF),
    trackHeight: Float = 2f,
    thumbRadius: Float = 3f
) {
    // Pixel width from layout; it is 0 until first measured, which keeps the thumb at the start.
    var sliderWidth by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // The finger's value while dragging, shown instead of value, which playback keeps moving.
    var dragValue by remember { mutableFloatStateOf(0f) }
    val shownValue = if (isDragging) dragValue else value
    // Example: width 300 px, value 0.5 and radius 3 give 150 − 6 = 144 px from the start edge.
    val thumbX = if (sliderWidth > 0) {
        (sliderWidth * shownValue).coerceIn(0f, sliderWidth) - thumbRadius * 2
    } else 0f

    Box(
        modifier = modifier
            .height(40.dp)
            .pointerInput(Unit) {
                // Drag uses the pointer's absolute x rather than dragAmount, so the thumb jumps
                // under the finger. The value goes out, with the finish callback, only on a normal
                // drag end, not on cancel.
                detectDragGestures(
                    onDragStart = { offset ->
                        isDragging = true
                    },
                    onDragEnd = {
                        isDragging = false
                        onValueChange(dragValue)
                        onValueChangeFinished?.invoke()
                    },
                    onDragCancel = { isDragging = false },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        val newValue = (change.position.x / sliderWidth).coerceIn(0f, 1f)
                        dragValue = newValue
                    }
                )
            }
            .pointerInput(Unit) {
                // A single tap sets and commits at once. Example: x 75 on a 300 px slider gives
                // 0.25, then the finish callback runs.
                detectTapGestures { offset ->
                    val newValue = (offset.x / sliderWidth).coerceIn(0f, 1f)
                    onValueChange(newValue)
                    onValueChangeFinished?.invoke()
                }
            }
            .onGloballyPositioned { layoutCoordinates ->
                sliderWidth = layoutCoordinates.size.width.toFloat()
            }
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .height(trackHeight.dp)
        ) {

            // Background track across the full width, drawn as a line as thick as the box.
            Canvas(modifier = Modifier.matchParentSize()) {
                drawLine(
                    color = trackColor,
                    start = Offset(0f, size.height / 2),
                    end = Offset(size.width, size.height / 2),
                    strokeWidth = size.height
                )
            }

            // Filled part from the start edge to value × width, drawn over the track.
            Canvas(modifier = Modifier.matchParentSize()) {
                drawLine(
                    color = progressColor,
                    start = Offset(0f, size.height / 2),
                    end = Offset(size.width * shownValue, size.height / 2),
                    strokeWidth = size.height
                )
            }
        }

        // Thumb circle placed from the start edge by the computed pixel offset.
        Box(
            modifier = Modifier
                .offset { IntOffset(thumbX.roundToInt(), 0) }
                .align(Alignment.CenterStart)
                .size((thumbRadius * 2).dp)
                .clip(CircleShape)
                .background(thumbColor)
        )
    }
}

/**
 * Calls content with its own measured size, the current overlay flag and a toggle callback that
 * the content should call on tap. It restores the system bars and orientation when it leaves
 * composition, but leaving full screen itself is left to the caller through onExitFullscreen.
 */
@Composable
fun FullScreenContainer(
    title: String = "",
    onExitFullscreen: () -> Unit,
    content: @Composable BoxScope.(component: IntSize, overlayVisible: Boolean, onTap: () -> Unit) -> Unit
) {
    val context = LocalContext.current
    // Null until the black box is measured, so content is not composed before its size is known.
    var boxSize by remember { mutableStateOf<IntSize?>(null) }
    // Starts hidden; each tap from content flips it.
    var overlayVisible by remember { mutableStateOf(false) }

    // Runs after every successful composition, so the activity's system bars are hidden again if
    // they were shown. It does nothing when the context is not an Activity.
    SideEffect {
        val activity = context as? Activity ?: return@SideEffect
        val windowInsetsController = WindowInsetsControllerCompat(
            activity.window,
            activity.window.decorView
        )
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    // Keyed on the flag, so hiding it by hand or showing it again cancels the running countdown.
    // Only the shown state starts a new two-second hide.
    LaunchedEffect(overlayVisible) {
        if (overlayVisible) {
            // 启动定时任务，2秒后自动隐藏
            delay(2000L)
            overlayVisible = false
        }
    }

    // Landscape follows the sensor while the container is in composition; on dispose the system
    // bars are shown again and the orientation is released back to unspecified rather than to any
    // earlier value.
    DisposableEffect(Unit) {
        val activity = context as? Activity
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        FullScreenDisposableEffect(context)
    }

    // Full-width dialog without system window fitting, so the black box covers the whole screen;
    // back or an outside dismiss calls onExitFullscreen.
    Dialog(
        onDismissRequest = onExitFullscreen,
        properties = DialogProperties(usePlatformDefaultWidth = false,decorFitsSystemWindows = false)
    ) {
        val view = LocalView.current
        // The dialog has its own window, so its system bars must be hidden separately from the
        // activity's; swiping shows them for a short time.
        SideEffect {
            val windowInsetsController = ViewCompat.getWindowInsetsController(view)
            windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsController?.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        // Content is drawn first and the title bar after it, so the bar sits on top; the toggle
        // passed to content is what starts the auto-hide timer.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onGloballyPositioned { boxSize = it.size }
        ) {
            // 使用回调更新 overlayVisible
            boxSize?.let { content(this, it, overlayVisible) { overlayVisible = !overlayVisible } }


            // Top bar with back button and title, fading together with the content's overlay.
            AnimatedVisibility(
                visible = overlayVisible,
                enter = fadeIn(),
                exit = fadeOut(),
                modifier = Modifier.align(Alignment.TopCenter)
            ) {
                Column {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0x80000000))
                            .padding(horizontal = 8.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The back icon exits through the same callback as dismissing the dialog.
                        Image(
                            painter = painterResource(R.drawable.ic_back),
                            contentDescription = "返回",
                            modifier = Modifier
                                .size(24.dp)
                                .noRippleClickable(
                                    onClick = onExitFullscreen,
                                ),
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(
                            text = title,
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = 16.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
