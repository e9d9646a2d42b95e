/*
 * Renders a caller-owned list of attachments as thumbnails with an add tile that opens an image
 * picker, in three layouts: a wrapping flex row of fixed-size tiles, a horizontally scrolling row,
 * and a grid whose tile size comes from the available width. Every variant takes the same path:
 * the picker writes chosen URIs into local state, a keyed effect hands them to onUpload and clears
 * that state, and the caller is expected to return the new items through dataList. Each tile is
 * drawn by AttachmentItem, which overlays uploading, failed and success controls and routes
 * preview, remove and retry back through the caller's callbacks.
 */
package com.telravio.deepattract.ui.component

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.local.LocalGlobalToastManager
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.util.noRippleClickable

/**
 * Wrapping layout: tiles are imgSize squares placed left to right with a 4dp gap, and they flow
 * onto new lines once a line is full.
 */
@Composable
fun AttachmentUploader(
    modifier: Modifier = Modifier,
    imgSize: Dp = 80.dp,
    maxLen: Int = 10,
    dataList: List<DaAttachment>,
    enableUpload: Boolean = true,
    scene: String = "选择图片",
    onRemove: (DaAttachment) -> Unit,
    onRetry: ((DaAttachment) -> Unit)? = null,
    onUpload: (List<Uri>) -> Unit
) {
    // Holds the picker's latest result only until the effect below forwards it; the attachments
    // themselves live in the caller's dataList.
    val selectedImages = remember { mutableStateOf<List<Uri>>(emptyList()) }
    // Caps a single pick at the number of free slots, with a floor of 1: maxLen 10 and 7 items
    // gives 3, while 10 or 12 items gives 1. The add tile is hidden in those full cases anyway.
    val uploadMaxSize = maxOf(maxLen - dataList.size, 1)
    val cameraPermissionStatement = "Deep Attract希望获取您的摄像头权限，以便您拍摄照片用于${scene}"
    // The picker is given the remaining-slot limit and the permission text, and its result
    // callback only stores the URIs so that the upload runs from the effect.
    val controller = rememberImagePickerController(
        maxLen = uploadMaxSize,
        photoPermissionStatement = cameraPermissionStatement
    ) { uris ->
        selectedImages.value = uris
    }

    val toastMan = LocalGlobalToastManager.current

    // Keyed on the list value, so each new pick restarts the effect. Resetting to empty afterwards
    // restarts it once more, which then does nothing. It also means a later pick of an equal list
    // still counts as a change and triggers another upload.
    LaunchedEffect(selectedImages.value) {
        val safeUris = selectedImages.value.filterNotNull()
        if (safeUris.isNotEmpty()) {
            onUpload(safeUris)
            selectedImages.value = emptyList()
        }
    }


    FlexBox(
        modifier = modifier,
        config = {
            direction(FlexDirection.Row)
            wrap(FlexWrap.Wrap)
            justifyContent(FlexJustifyContent.Start)
            gap(4.dp)
        }
    ) {
        // Each tile gets its callbacks through remember, keyed on what they capture, so a
        // recomposition with the same inputs reuses the same lambda instances.
        dataList.forEach { att ->
            val click = remember(att, dataList, toastMan) {
                {
                    // Only successful items with a URL open the preview. The preview list is
                    // filtered by the same test, so the clicked item is always in it: for [done A,
                    // uploading B, done C], tapping C shows [A, C] starting at index 1. indexOf
                    // matches by equality, so of two equal entries the first one's index is used.
                    if (att.isSuccess && att.url != null) {
                        val displayList = dataList.filter { it.isSuccess && it.url != null }
                        toastMan.showImagePreview(
                            displayList.map { it.url!! },
                            displayList.indexOf(att)
                        )
                    }
                }
            }
            val removeCachedAtt = remember(onRemove, att) { { onRemove(att) } }
            // With no onRetry this stays null and nothing is remembered; AttachmentItem then
            // invokes nothing when its failed overlay is tapped.
            val retryCallback = onRetry?.let { retry -> remember(retry, att) { { retry(att) } } }
            AttachmentItem(
                size = imgSize,
                attachment = att,
                onClick = click,
                onRemove = removeCachedAtt,
                onRetry = retryCallback,
            )
        }
        // 添加按钮（当未达到最大数量时显示）
        if (dataList.size < maxLen && enableUpload) {
            // The add tile appears only while there is room and uploads are enabled. The
            // first-upload icon is used when the list is empty and the next-upload icon otherwise.
            Box(
                modifier = Modifier
                    .size(imgSize),
            ) {
                Image(
                    painter = if (dataList.isEmpty()) painterResource(id = R.drawable.ic_att_upload_first) else painterResource(id = R.drawable.ic_att_upload_next),
                    contentDescription = "",
                    modifier = Modifier
                        .size(imgSize)
                        .align(Alignment.BottomStart)
                        .noRippleClickable(onClick = { controller.showMenu() })
                )
            }
        }
    }
}

/**
 * Same picking, preview and upload flow as AttachmentUploader, but tiles sit on a single
 * horizontally scrolling row instead of wrapping.
 */
@Composable
fun AttachmentUploaderV2(
    modifier: Modifier = Modifier,
    imgSize: Dp = 80.dp,
    maxLen: Int = 10,
    dataList: List<DaAttachment>,
    enableUpload: Boolean = true,
    scene: String = "选择图片",
    onRemove: (DaAttachment) -> Unit,
    onRetry: ((DaAttachment) -> Unit)? = null,
    onUpload: (List<Uri>) -> Unit
) {
    val selectedImages = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val uploadMaxSize = maxOf(maxLen - dataList.size, 1)
    val cameraPermissionStatement = "Deep Attract希望获取您的摄像头权限，以便您拍摄照片用于${scene}"
    val controller = rememberImagePickerController(
        maxLen = uploadMaxSize,
        photoPermissionStatement = cameraPermissionStatement
    ) { uris ->
        selectedImages.value = uris
    }

    val toastMan = LocalGlobalToastManager.current

    LaunchedEffect(selectedImages.value) {
        val safeUris = selectedImages.value.filterNotNull()
        if (safeUris.isNotEmpty()) {
            onUpload(safeUris)
            selectedImages.value = emptyList()
        }
    }


    // horizontalScroll lets the row grow past the screen width, so any number of tiles stays on
    // one line.
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        dataList.forEach { att ->
            val click = remember(att, dataList, toastMan) {
                {
                    if (att.isSuccess && att.url != null) {
                        val displayList = dataList.filter { it.isSuccess && it.url != null }
                        toastMan.showImagePreview(
                            displayList.map { it.url!! },
                            displayList.indexOf(att)
                        )
                    }
                }
            }
            val removeCachedAtt = remember(onRemove, att) { { onRemove(att) } }
            val retryCallback = onRetry?.let { retry -> remember(retry, att) { { retry(att) } } }
            AttachmentItem(
                size = imgSize,
                attachment = att,
                onClick = click,
                onRemove = removeCachedAtt,
                onRetry = retryCallback,
            )
        }
        // 添加按钮（当未达到最大数量时显示）
        if (dataList.size < maxLen && enableUpload) {
            // The add tile's box is 8dp larger than the image, which is pinned bottom-start,
            // leaving an empty 8dp strip along its top and right.
            Box(
                modifier = Modifier
                    .size(8.dp + imgSize),
            ) {
                Image(
                    painter = if (dataList.isEmpty()) painterResource(id = R.drawable.ic_att_upload_first) else painterResource(id = R.drawable.ic_att_upload_next),
                    contentDescription = "",
                    modifier = Modifier
                        .size(imgSize)
                        .align(Alignment.BottomStart)
                        .noRippleClickable(onClick = { controller.showMenu() })
                )
            }
        }
    }
}

/**
 * Grid variant: the caller fixes how many tiles fit on each line rather than their size, and the
 * tile size is derived from the measured width.
 */
@Composable
fun AttachmentUploaderV3(
    modifier: Modifier = Modifier,
    columnsPerRow: Int = 4,
    maxLen: Int = 10,
    dataList: List<DaAttachment>,
    enableUpload: Boolean = true,
    scene: String = "选择图片",
    onRemove: (DaAttachment) -> Unit,
    onRetry: ((DaAttachment) -> Unit)? = null,
    onUpload: (List<Uri>) -> Unit
) {
    val selectedImages = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val uploadMaxSize = maxOf(maxLen - dataList.size, 1)
    val cameraPermissionStatement = "Deep Attract希望获取您的摄像头权限，以便您拍摄照片用于${scene}"
    val controller = rememberImagePickerController(
        maxLen = uploadMaxSize,
        photoPermissionStatement = cameraPermissionStatement
    ) { uris ->
        selectedImages.value = uris
    }

    val toastMan = LocalGlobalToastManager.current

    LaunchedEffect(selectedImages.value) {
        val safeUris = selectedImages.value.filterNotNull()
        if (safeUris.isNotEmpty()) {
            onUpload(safeUris)
            selectedImages.value = emptyList()
        }
    }

    // BoxWithConstraints exposes the incoming maxWidth so the tile size can be computed before the
    // FlexBox is laid out.
    BoxWithConstraints(modifier = modifier) {
        // 计算每个项目的尺寸以确保每行固定数量、平均分布
        val spacing: Dp = 4.dp
        // There is one gap fewer than there are columns on each line, so for example 4 columns
        // have 3 gaps of 4dp, 12dp in total.
        val totalSpacing = spacing * (columnsPerRow - 1)
        // With maxWidth 340dp and 4 columns: (340 - 12) / 4 = 82dp per tile, so four tiles plus
        // three gaps fill exactly 340dp and the fifth tile wraps.
        val itemSize = (maxWidth - totalSpacing) / columnsPerRow

        FlexBox(
            modifier = Modifier.fillMaxWidth(),
            config = {
                direction(FlexDirection.Row)
                wrap(FlexWrap.Wrap)
                justifyContent(FlexJustifyContent.Start)
                gap(spacing)
            }
        ) {
            dataList.forEach { att ->
                val click = remember(att, dataList, toastMan) {
                    {
                        if (att.isSuccess && att.url != null) {
                            val displayList = dataList.filter { it.isSuccess && it.url != null }
                            toastMan.showImagePreview(
                                displayList.map { it.url!! },
                                displayList.indexOf(att)
                            )
                        }
                    }
                }
                val removeCachedAtt = remember(onRemove, att) { { onRemove(att) } }
                val retryCallback = onRetry?.let { retry -> remember(retry, att) { { retry(att) } } }
                AttachmentItem(
                    size = itemSize,
                    attachment = att,
                    onClick = click,
                    onRemove = removeCachedAtt,
                    onRetry = retryCallback,
                )
            }
            // 添加按钮（当未达到最大数量时显示）
            if (dataList.size < maxLen && enableUpload) {
                // The add tile uses the same computed size as the tiles, so it lines up in the
                // grid as one more cell.
                Box(modifier = Modifier.size(itemSize)) {
                    Image(
                        painter = if (dataList.isEmpty()) painterResource(id = R.drawable.ic_att_upload_first) else painterResource(id = R.drawable.ic_att_upload_next),
                        contentDescription = "",
                        modifier = Modifier
                            .size(itemSize)
                            .align(Alignment.BottomStart)
                            .noRippleClickable(onClick = { controller.showMenu() })
                    )
                }
            }
        }
    }
}

/**
 * Draws one attachment as a rounded, cropped image, with overlays chosen by its isUploading,
 * isFailed and isSuccess flags. Each flag is checked on its own, so if more than one is set, every
 * matching overlay is drawn. Later children in the Box paint over earlier ones, so the overlays
 * and their close buttons sit above the image.
 */
@Composable
fun AttachmentItem(
    modifier: Modifier = Modifier,
    size: Dp,
    attachment: DaAttachment,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    onRetry: (() -> Unit)? = null,
) {
    // The 8dp radius is shared by the image clip and both dim overlays, and the close buttons'
    // top-end corner uses the same 8dp so they follow the tile's corner.
    val itemShape = RoundedCornerShape(8.dp)
    
    Box(
        modifier = modifier
            .size(size),
    ) {
        // The tap goes through a wrapper that forwards it only when the item has succeeded, so
        // uploading or failed tiles never open a preview. A displayModel that is not a String is
        // passed as a null model.
        NetworkImage(
            modifier = Modifier
                .size(size)
                .noRippleClickable(onClick = remember(attachment, onClick) { {if (attachment.isSuccess) onClick()} })
                .clip(itemShape)
                .align(Alignment.BottomStart),
            model = attachment.displayModel as? String,
            contentDescription = "",
            contentScale = ContentScale.Crop
        )

        // 上传中状态显示
        if (attachment.isUploading) {
            // 背景半透明遮罩
            Box(
                modifier = Modifier
                    .size(size)
                    .clip(itemShape)
                    .background(Color(0x40000000))
                    .align(Alignment.BottomStart)
            )
            // Progress is passed as a lambda, so the indicators read _uploadProgress whenever they
            // need it instead of taking a value fixed at composition. It is remembered per
            // attachment, so a new attachment instance gets a fresh reader.
            val uploadProgress: () -> Float = remember(attachment) { { attachment._uploadProgress } }

            // 中央环形进度指示器
            CircularProgressIndicator(
                progress = uploadProgress,
                modifier = Modifier
                    .size(size * 0.4f)
                    .align(Alignment.Center),
                color = Color.White,
                strokeWidth = 2.5.dp,
                trackColor = Color(0x40FFFFFF),
                strokeCap = StrokeCap.Round,
            )

            // 底部线性进度条
            LinearProgressIndicator(
                progress = remember(attachment) { { attachment._uploadProgress } },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 8.dp, bottomEnd = 8.dp)),
                color = Color(0xFF8879FF),
                trackColor = Color(0x40FFFFFF),
                strokeCap = StrokeCap.Round,
                gapSize = ProgressIndicatorDefaults.LinearIndicatorTrackGapSize,
            )

            // 右上角取消按钮
            val onCancel = remember(onRemove) { { onRemove() } }
            
            // Cancelling an upload uses the same onRemove callback as deleting. Padding is applied
            // before size, so the 16dp icon sits in a 24dp dark tab.
            Image(
                imageVector = Icons.Default.Close,
                contentDescription = "取消上传",
                modifier = Modifier
                    .background(
                        color = Color(0xA86B6B6B),  // 半透暗黑色背景
                        shape = RoundedCornerShape(topEnd = 8.dp, bottomStart = 8.dp)
                    )
                    .padding(4.dp)
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .noRippleClickable(onClick = onCancel),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
        // 失败状态显示
        if (attachment.isFailed) {
            // 背景半透明遮罩
            Box(
                modifier = Modifier
                    .size(size)
                    .clip(itemShape)
                    .background(Color(0x80000000))
                    .align(Alignment.BottomStart)
                    .noRippleClickable(onClick = remember(onRetry) { { onRetry?.invoke() } })
                , contentAlignment = Alignment.Center
            ) {
                // 上传失败按钮 - 由刷新图标和"重新上传"文本组成
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // 失败图标
                    Image(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "重新上传",
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                    
                    // 重新上传文本
                    Text(
                        text = "重新上传",
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                        fontSize = 10.sp
                    )
                }
            }

            // 右上角删除按钮
            Image(
                imageVector = Icons.Default.Close,
                contentDescription = "删除",
                modifier = Modifier
                    .background(
                        color = Color(0xA86B6B6B),  // 半透暗黑色背景
                        shape = RoundedCornerShape(topEnd = 8.dp, bottomStart = 8.dp)
                    )
                    .padding(4.dp)
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .noRippleClickable(onClick = remember(onRemove) { { onRemove() } }),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
        // 成功和其他状态不显示覆盖层
        // 右上角删除按钮
        if (attachment.isSuccess){
            // Successful items show only the delete tab, without a dim layer, and the tile tap
            // stays available for preview.
            Image(
                imageVector = Icons.Default.Close,
                contentDescription = "删除",
                modifier = Modifier
                    .background(
                        color = Color(0xA86B6B6B),  // 半透暗黑色背景
                        shape = RoundedCornerShape(topEnd = 8.dp, bottomStart = 8.dp)
                    )
                    .padding(4.dp)
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .noRippleClickable(onClick = remember(onRemove) { { onRemove() } }),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}
