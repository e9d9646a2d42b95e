/*
 * Marks an upload's state: in progress, succeeded or failed.
 */
package com.telravio.deepattract.data.model

enum class UploadStatus { UPLOADING, SUCCESS, FAILED }
