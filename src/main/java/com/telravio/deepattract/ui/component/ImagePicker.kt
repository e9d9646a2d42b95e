/*
 * Builds a photo picker in Compose that offers a bottom-sheet menu with camera, gallery and cancel
 * entries and hands the chosen image Uris to a caller callback. The composable registers the
 * activity-result launchers, passes them to a remembered ImagePickerController, and shows the
 * permission tip and menu from the controller's state flows. Each launcher result first dismisses
 * the menu and then reports Uris. Clearing the controller happens when the composable is disposed.
 */
package com.telravio.deepattract.ui.component

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telravio.deepattract.util.noRippleClickable

@Composable
fun rememberImagePickerController(
    maxLen: Int = 1,
    photoPermissionStatement: String = "Deep Attract希望获取您的摄像头权限，以便您拍照选择图片",
    onImageSelected: (List<Uri>) -> Unit,
): ImagePickerController {
    val context = LocalContext.current
    // The cast throws when the context is not a ComponentActivity; the activity is used only as
    // the DisposableEffect key.
    val activity = context as? ComponentActivity ?: throw IllegalStateException("Context must be ComponentActivity")
    // remember keeps one controller across recompositions, so launchers, flows and cleanup all
    // refer to the same instance.
    val controller = remember { ImagePickerController(context) }

    // A maxLen of zero or below registers no gallery launcher, leaving it null.
    val pickImageLauncher = when {
        // The single and multiple cases are split because the multi-select contract requires a
        // limit above 1.
        maxLen == 1 -> {
            rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                controller.dismissMenu()
                // A cancelled single pick returns null, so the callback is skipped rather than
                // called with an empty list.
                uri?.let { onImageSelected(listOf(it)) }
            }
        }

        // For example, maxLen 3 lets the user select at most three items.
        maxLen > 1 -> {
            // 多选
            rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxLen)) { uris ->
                controller.dismissMenu()
                // A cancelled multi-pick still calls back, here with an empty list.
                onImageSelected(uris)
            }
        }

        else -> null
    }
    // 拍照
    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { success ->
        controller.dismissMenu()
        // A failed or cancelled capture deletes any prepared Uri through the content resolver and
        // reports an empty list; success requires a non-null tempPhotoUri.
        val result = when {
            success && controller.tempPhotoUri != null -> {
                listOf(controller.tempPhotoUri!!)
            }

            else -> {
                controller.tempPhotoUri?.let {
                    context.contentResolver.delete(it, null, null)
                }
                emptyList()
            }
        }
        onImageSelected(result)
    }

    // 权限申请
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        controller.dismissMenu()
        // Both the menu and the permission tip close whatever the answer; a denial does nothing
        // further.
        controller.dismissPermission()
        if (isGranted) {
            controller.takePhoto()
        }
    }

    // Runs on every composition, so the controller holds this composition's launchers; the gallery
    // launcher may be null.
    controller.setLaunchers(pickImageLauncher, takePictureLauncher, permissionLauncher)

    // 权限申请提示弹窗
    val showPermissionDialog by controller.showPermissionDialog.collectAsStateWithLifecycle()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED.
    PermissionTipDialog(showPermissionDialog, photoPermissionStatement)
    // 操作菜单
    val menuShowState by controller.menuShowState.collectAsStateWithLifecycle()
    // Dismissing the sheet routes through the controller so its menu state stays in sync.
    BottomSheetDialog(showState = menuShowState, dismissCallback = { controller.dismissMenu() }) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(Color.White),
        ) {
            Text(
                text = "拍照",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 12.dp)
                        .noRippleClickable { controller.takePhoto() },
                color = Color(0xff252366),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "相册",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 12.dp)
                        .noRippleClickable { controller.pickFromGallery() },
                color = Color(0xff252366),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "取消",
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 12.dp)
                        .noRippleClickable { controller.dismissMenu() },
                color = Color(0xff848bab),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }

    // 释放时清理控制器
    DisposableEffect(activity) {
        // Runs when this composable leaves composition or the activity key changes.
        onDispose { controller.clear() }
    }

    return controller
}
