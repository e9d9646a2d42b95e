/*
 * Drives the course detail screen: it loads a course and related courses, toggles the collect
 * flag, owns an AliPlayer and turns the player's callbacks into UI state and server progress
 * reports. loadCourseDetail should run before initPlayer, because the player starts at
 * curProgress, which the loaded course sets. reportData is one mutable record that every progress
 * report updates, so its seq and last progress carry across calls. A watch session taken from
 * PushEngagementBridge is tracked alongside and closed with a single watch_end event on end, error
 * or clearing.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.videoview.AliDisplayView
import com.telravio.deepattract.data.cloud.network.EngagementReporter
import com.telravio.deepattract.data.cloud.orchestration.PushEngagementBridge
import com.telravio.deepattract.data.cloud.orchestration.PushVideoWatchSession
import com.telravio.deepattract.data.local.TokenHolder
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.model.ReportCourseProgress
import com.telravio.deepattract.data.network.RetrofitClient
import java.util.UUID
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Playback speeds that clickSpeed cycles through, in order.
 */
val speedList = listOf(0.8f, 1f, 1.25f, 1.5f)

class CourseDetailViewModel(context: Application) : BaseAndroidViewModel(context) {


    private val _uiState = MutableStateFlow(CourseDetailUiState())
    val uiState: StateFlow<CourseDetailUiState> = _uiState.asStateFlow()

    // Course ID whose detail was last requested; a repeated loadCourseDetail for it is skipped.
    private var loadCourseId: Long? = null
    private var _playerCourseId: Long? = null

    // Null when the course has no lookId, which turns reportProgress into a no-op.
    private var reportData: ReportCourseProgress? = null

    private var pushWatchSession: PushVideoWatchSession? = null
    private var pushWatchMaxSec = 0f
    // Guards flushPushWatchEnd so a session sends watch_end at most once.
    private var pushWatchReported = false

    // The push watch session is bound on every call, even when the same course is already loaded.
    fun loadCourseDetail(courseId: Long) {
        bindPushWatchIfAny()
        if (loadCourseId == null || loadCourseId != courseId) {
            Log.i("CoursePlayer", "CoursePlayer:loadCourseDetail courseId=$courseId")
            loadCourseId = courseId
            requestHttp(
                apiFun = {
                    RetrofitClient.apiService.getCourse(courseId)
                },
                loading = false,
                okFun = { data ->
                    if (data == null) return@requestHttp

                    _uiState.update {
                        it.copy(
                            course = data,
                            traceId = data.lookId?.toString() ?: UUID.randomUUID().toString(),
                            playing = false,
                            curProgress = (data.userViewCurLen ?: 0) * 1000L,
                            speed = 1f,
                            otherCourseList = listOf()
                        )
                    }

                    reportData = data.lookId?.let { lookId ->
                        ReportCourseProgress(
                            lookId = lookId,
                            currentProgress = 0,
                            reportTs = System.currentTimeMillis(),
                            courseId = data.courseId,
                            seq = 0,
                            action = 0
                        )
                    }
                    loadRelatedCourses(data.classify)
                }
            )
        }
    }

    // Courses sharing the loaded course's classify value fill the related list; null becomes
    // empty.
    private fun loadRelatedCourses(classify: Long){
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.listCourse(classify = classify, loadAttachments = true)
            },
            loading = false,
            okFun = { list ->
                _uiState.update { it.copy(otherCourseList = list ?: listOf()) }
            })
    }

    fun changePlaying(bool: Boolean) {
        _uiState.update { it.copy(playing = bool) }
    }

    fun setMaxProgress(bool: Long) {
        if (bool != _uiState.value.maxProgress)
            _uiState.update { it.copy(maxProgress = bool) }
    }

    fun setCurProgress(bool: Long) {
        trackPushWatchProgress(bool)
        _uiState.update { it.copy(curProgress = bool) }
    }

    fun collect() {
        val course = _uiState.value.course ?: return
        // Flips the collect flag: 0 or null gives 1, and 1 gives 0.
        val nextState = 1 - (course.isCollect ?: 0)
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.collectCourse(course.courseId, nextState)
            },
            okFun = {
                _uiState.update { it.copy(course = course.copy(isCollect = nextState)) }

            },
        )
    }

    fun clickTab(i: Int) {
        _uiState.update { it.copy(tabIndex = i) }
    }

    // Does nothing without a login token or reportData. Progress, passed in or taken from
    // curProgress, is floored to whole seconds, so 12999 ms reports 12.
    fun reportProgress(reportAction: Byte,progress: Long? = null) {
        if (TokenHolder.token == null) return;
        if (reportData == null) return;
        val progressS = floor((progress?:_uiState.value.curProgress)/1000f).toInt()
        when (reportAction) {
            0.toByte() -> {
                // Action 0 goes out as 0 only while seq is still 0, and as 2 after that.
                if (reportData!!.seq == 0) {
                    reportSvr(reportData!!, progressS, 0)
                } else {
                    reportSvr(reportData!!, progressS, 2)
                }
            }

            1.toByte() -> reportSvr(reportData!!, progressS, 1)
            3.toByte() -> reportSvr(reportData!!, progressS, 3)
            4.toByte() -> {
                // Position updates are throttled: with last reported progress 10, second 14 is
                // dropped and 15 is sent. Any report moves that baseline, since reportSvr
                // overwrites currentProgress.
                if (progressS >= reportData!!.currentProgress + 5) {
                    reportSvr(reportData!!, progressS, 4)
                }
            }

            // Actions 5 and 6 also close the push watch session.
            5.toByte() -> {
                reportSvr(reportData!!, progressS, 5)
                flushPushWatchEnd()
            }

            6.toByte() -> {
                reportSvr(reportData!!, progressS, 6)
                flushPushWatchEnd()
            }
        }
    }

    // Binds only when no session is held; a null activeWatch leaves it unbound, so a later load
    // can try again.
    private fun bindPushWatchIfAny() {
        if (pushWatchSession != null) return
        pushWatchSession = PushEngagementBridge.activeWatch
        pushWatchMaxSec = 0f
        pushWatchReported = false
    }

    private fun trackPushWatchProgress(progressMs: Long) {
        if (pushWatchSession == null) return
        // Counts whole seconds, so 61500 ms counts as 61.
        val sec = floor(progressMs / 1000f)
        if (sec > pushWatchMaxSec) pushWatchMaxSec = sec
    }

    private fun flushPushWatchEnd() {
        if (pushWatchReported) return
        val session = pushWatchSession ?: return
        pushWatchReported = true
        val elapsed = (System.currentTimeMillis() - session.startedAtMs) / 1000f
        // Reports the larger of the furthest position and the elapsed time, capped at the video
        // length: a furthest position of 40, an elapsed time of 55 and a length of 50 give 50.
        val duration = pushWatchMaxSec.coerceAtLeast(elapsed).coerceAtMost(session.videoDurationSec)
        // viewModelScope may be inactive during teardown, so a new SupervisorJob scope on the main
        // dispatcher is used then.
        EngagementReporter.report(
            if (viewModelScope.isActive) viewModelScope else CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
            session.videoId,
            "watch_end",
            session.pushSessionId,
            duration,
            session.videoDurationSec
        )
        // Clearing the session lets the next bindPushWatchIfAny take a new one and reset the
        // flags.
        pushWatchSession = null
        PushEngagementBridge.endWatch()
    }

    // Updates the shared record in place, then sends reportData.copy(), so the request carries the
    // values set at this moment and not the object later reports keep changing.
    private fun reportSvr(reportData: ReportCourseProgress, progress: Int, action: Byte) {
        reportData.nextSeqIfNotContinuousTimed(action)
        reportData.currentProgress = progress
        reportData.reportTs = System.currentTimeMillis()
        val data = reportData.copy()
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.reportProgress(data)
            },
            loading = false,
            failedFun = { false }
        ) {

        }
    }

    fun clickSpeed() {
        // A speed not in speedList is treated as 1f, so the next click gives 1.25f; from 1.5f the
        // index wraps to 0.8f.
        var i = speedList.indexOf(_uiState.value.speed)
        if (i == -1) {
            i = 1
        }
        i = (i + 1) % speedList.size
        _uiState.update { it.copy(speed = speedList[i]) }
    }

    fun changeSpeed(speed: Float) {
        _uiState.value.player?.setSpeed(speed)
    }

    // Reuses the existing player when it was built for this course, and skips setup when videoId
    // or playAuth is null or blank, leaving any old player in place.
    fun initPlayer(course: Course) {
        val appContext = getApplication<Application>()
        val courseId = course.courseId
        if (_uiState.value.player != null && _playerCourseId == courseId) {
            return
        }

        val vid = course.videoId
        val playAuth = course.playAuth
        if (vid.isNullOrBlank() || playAuth.isNullOrBlank()) {
            Log.e(
                "CoursePlayer",
                "initPlayer skipped: missing videoId/playAuth courseId=$courseId unlock=${course.currentUnlockState}"
            )
            return
        }

        releasePlayer()
        _playerCourseId = courseId
        Log.i("CoursePlayer", "CoursePlayer:initPlayer courseId=$courseId unlock=${course.currentUnlockState}")

        val player = com.aliyun.player.AliPlayerFactory.createAliPlayer(appContext)
        player.setTraceId("${course.lookId}")
        val vidAuth = com.aliyun.player.source.VidAuth()
        vidAuth.setVid(course.videoId)
        vidAuth.setPlayAuth(course.playAuth)
        player.setDataSource(vidAuth)
        player.setStartTime(_uiState.value.curProgress, com.aliyun.player.IPlayer.SeekMode.Accurate)
        // State 2 stores the media duration; states 3, 4 and 6 set the playing flag and send
        // report actions 0, 1 and 5.
        player.setOnStateChangedListener { state ->
            when (state) {
                2 -> {
                    setMaxProgress(player.getDuration())
                }

                3 -> {
                    changePlaying(true)
                    reportProgress(0)
                }
                4 -> {
                    changePlaying(false)
                    reportProgress(1)
                }
                6 -> {
                    changePlaying(false)
                    reportProgress(5)
                }
            }
        }
        player.setOnInfoListener {
            // Each position update refreshes curProgress and the push watch maximum, then tries a
            // throttled action 4 report.
            if (it.code == InfoCode.CurrentPosition) {
                setCurProgress(it.extraValue)
                reportProgress(4)
            }

        }
        player.setOnErrorListener { errorInfo ->
            val code = errorInfo.code
            val msg = errorInfo.msg
            Log.e("CoursePlayer", "AliPlayer error courseId=$courseId code=$code msg=$msg")
            // An error sends action 6, which also closes the push watch session.
            reportProgress(6)
        }

        player.prepare()
        // 设置倍速
        player.setSpeed(_uiState.value.speed)

        // The player is published last, so attachDisplayView and changeSpeed find it only after
        // its listeners and source are set.
        _uiState.update { it.copy(player = player) }
    }

    fun attachDisplayView(view: AliDisplayView) {
        _uiState.value.player?.setDisplayView(view)
    }

    private fun releasePlayer() {
        val player = _uiState.value.player
        if (player != null) {
            Log.i("CoursePlayer", "CoursePlayer:releasePlayer")
            player.stop()
            player.release()
        }
        _uiState.update { it.copy(player = null) }
        _playerCourseId = null
    }

    override fun onCleared() {
        // The watch end is flushed before the player is released.
        flushPushWatchEnd()
        super.onCleared()
        releasePlayer()
    }
}
