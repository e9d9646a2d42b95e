package com.telravio.deepattract.ui.viewmodel

suspend fun ChatViewModel.streamRecordedAudio() {
    audioRecord.startRecording()
    val frames = ByteArray(640)
    // Stream PCM chunks to the recognizer while audio input is active
    while (_chatUiState.value.inAudio) {
        val n = audioRecord.read(frames, 0, 640)
        if (n > 0) {
            // Copy only the n bytes read, because the buffer is reused every loop.
            val pcmBytes = frames.copyOf(n)
            mRTASR?.write(pcmBytes)
        }
    }
}
