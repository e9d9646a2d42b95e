package com.telravio.deepattract.ui.viewmodel

/**
 * These are the playback rates offered. 1f matches the default speed in CourseDetailUiState.
 */
val speedList = listOf(0.8f, 1f, 1.25f, 1.5f)
