/*
 * Drives photo selection from the gallery or the camera through activity-result launchers that the
 * host registers and hands over with setLaunchers; before that, and after clear, every launch call
 * silently does nothing. takePhoto checks the camera permission, inserts a MediaStore image row
 * and launches the camera to write into it, leaving that target in tempPhotoUri for the result
 * handler. Two StateFlows tell the UI whether the picker menu and the permission dialog should
 * show; the controller only flips them.
 */
package com.telravio.deepattract.ui.component

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 图片选择控制器
 */
class ImagePickerController(private val context: Context) {

    /**
     * Overwritten by every createTempPhotoUri call and null when the MediaStore insert fails; the
     * camera result handler reads it to find the captured photo.
     */
    var tempPhotoUri: Uri? = null

    private var cameraLauncher: ActivityResultLauncher<Uri>? = null
    private var galleryLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    private var permissionLauncher: ActivityResultLauncher<String>? = null

    // 状态管理
    private val _menuShowState = MutableStateFlow(false)
    private val _showPermissionDialog = MutableStateFlow(false)

    val menuShowState = _menuShowState.asStateFlow()
    val showPermissionDialog = _showPermissionDialog.asStateFlow()

    /**
     * A null gallery launcher makes pickFromGallery a no-op.
     */
    fun setLaunchers(
        gallery: ActivityResultLauncher<PickVisualMediaRequest>?,
        camera: ActivityResultLauncher<Uri>,
        permission: ActivityResultLauncher<String>
    ) {
        galleryLauncher = gallery
        cameraLauncher = camera
        permissionLauncher = permission
    }

    /**
     * Inserts an image row under Pictures/MyApp named by the current millisecond timestamp and
     * returns its content URI, which the camera writes into.
     */
    fun createTempPhotoUri(): Uri? {
        val contentResolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp")
        }
        tempPhotoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        return tempPhotoUri
    }

    fun pickFromGallery() {
        galleryLauncher?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    /**
     * When the permission is missing, this call only requests it; the photo is taken by a later
     * call after the grant.
     */
    fun takePhoto() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED) {
            createTempPhotoUri()
            tempPhotoUri?.let { uri ->
                cameraLauncher?.launch(uri)
            }
        } else {
            // Without a permission launcher nothing happens and the dialog flag stays false.
            permissionLauncher?.let { launcher ->
                _showPermissionDialog.update { true }
                launcher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    fun dismissPermission() {
        _showPermissionDialog.update { false }
    }

    fun showMenu() {
        _menuShowState.update { true }
    }

    fun dismissMenu() {
        _menuShowState.update { false }
    }

    /**
     * Launch methods turn into no-ops until setLaunchers runs again; the StateFlows and
     * tempPhotoUri keep their values.
     */
    fun clear() {
        this.cameraLauncher = null
        this.galleryLauncher = null
        this.permissionLauncher = null
    }

}
