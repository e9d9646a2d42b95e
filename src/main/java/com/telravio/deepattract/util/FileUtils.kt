/*
 * Turns a content or file URI into a local File, and looks up a URI's MIME type. For content URIs
 * the data is copied into a new file in the app cache directory, named from the current time and
 * the provider's display name. File URIs map straight to their path, and other schemes yield null.
 */
package com.telravio.deepattract.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    fun uriToFile(context: Context, uri: Uri): File? {
        return when {
            uri.scheme == ContentResolver.SCHEME_CONTENT -> getFileFromContentUri(context, uri)
            uri.scheme == ContentResolver.SCHEME_FILE -> File(uri.path!!)
            else -> null
        }
    }

    private fun getFileFromContentUri(context: Context, uri: Uri): File? {
        val contentResolver = context.contentResolver

        // 获取文件名（去掉路径部分，防止写出缓存目录）
        val fileName = getFileName(contentResolver, uri)?.substringAfterLast('/') ?: "temp_image.jpg"

        // 创建临时文件
        val cacheDir = context.cacheDir
        // The millisecond prefix keeps repeated copies of the same display name from overwriting
        // each other, for example upload_<millis>_photo.jpg.
        val tempFile = File(cacheDir, "upload_${System.currentTimeMillis()}_$fileName")

        // 复制文件内容
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tempFile).use { output ->
                input.copyTo(output)
            }
        } ?: return null

        return tempFile
    }

    private fun getFileName(contentResolver: ContentResolver, uri: Uri): String? {
        var name: String? = null
        val cursor = contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                // Throws if the provider's cursor has no DISPLAY_NAME column. An empty cursor
                // leaves the name null, so the caller falls back to temp_image.jpg.
                val displayNameIndex = it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                name = it.getString(displayNameIndex)
            }
        }
        return name
    }

    fun getMimeType(context: Context, uri: Uri): String? {
        return when {
            uri.scheme == ContentResolver.SCHEME_CONTENT -> {
                context.contentResolver.getType(uri)
            }
            else -> {
                // Non-content URIs are resolved by extension only, so a path without an extension
                // gives a null type.
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
            }
        }
    }
}
