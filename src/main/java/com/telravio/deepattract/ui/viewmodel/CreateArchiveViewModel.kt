/*
 * Holds the screen state for creating or editing one archive: the seven dictionary option lists
 * and the ArchiveVO being edited, all in one immutable CreateArchiveUiState exposed as a read-only
 * StateFlow. Construction starts the dictionary loads, and loadArchiveDtl decides whether the form
 * shows a fetched archive or a fresh one. Each UI handler replaces a single field through copy()
 * inside update. The avatar upload moves the avatar through placeholder, progress, and then the
 * final or failed attachment. save validates the name, then sends the whole VO to the add or edit
 * endpoint depending on archiveId.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.model.UploadStatus
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.util.findInSet
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CreateArchiveViewModel : BaseViewModel() {

    /**
     * Remembers the id last passed to loadArchiveDtl, both to skip repeat calls and to discard
     * replies that arrive after the id has changed.
     */
    private var curId: Long? = null

    private val _uiState = MutableStateFlow(CreateArchiveUiState())
    val uiState = _uiState.asStateFlow()

    init {
        loadDictData()
    }

    fun loadArchiveDtl(id: Long?) {
        // Passing the same id again does nothing, so repeated calls neither refetch nor overwrite
        // fields already edited.
        if (curId != id) {
            curId = id
            // If requests for id 5 and then id 7 are both in flight, the late reply for 5 is
            // dropped because curId is 7 by then.
            curId?.let { reqId ->
                requestHttp({ RetrofitClient.apiService.getArchive(reqId) }) { vo ->
                    if (curId == reqId) _uiState.update { it.copy(data = vo!!) }
                }
            } ?: run {
                // 编辑态 -> 新建态：把 data 重置为全新 VO
                _uiState.update { it.copy(data = ArchiveVO()) }
            }
        }
    }

    /**
     * 字典数据
     */
    private fun loadDictData() {

        // The seven dictionary requests run independently, and each writes only its own list, so
        // their arrival order does not matter. A null response becomes an empty list, which keeps
        // every list non-null.
        requestHttp({
            RetrofitClient.apiService.listDictByType("archive_age")
        }) { list ->
            _uiState.update {
                it.copy(archive_age = list ?: emptyList())
            }
        }

        requestHttp({
            RetrofitClient.apiService.listDictByType("archive_profession")
        }) { list ->
            _uiState.update {
                it.copy(archive_profession = list ?: emptyList())
            }
        }

        requestHttp({
            RetrofitClient.apiService.listDictByType("archive_stage")
        }) { list ->
            _uiState.update {
                it.copy(archive_stage = list ?: emptyList())
            }
        }

        requestHttp({
            RetrofitClient.apiService.listDictByType("archive_know_duration")
        }) { list ->
            _uiState.update {
                it.copy(archive_know_duration = list ?: emptyList())
            }
        }

        requestHttp({
            RetrofitClient.apiService.listDictByType("archive_know_style")
        }) { list ->
            _uiState.update {
                it.copy(archive_know_style = list ?: emptyList())
            }
        }

        requestHttp({
            RetrofitClient.apiService.listDictByType("archive_meet")
        }) { list ->
            _uiState.update {
                it.copy(archive_meet = list ?: emptyList())
            }
        }


        requestHttp({
            RetrofitClient.apiService.listDictByType("archive_question")
        }) { list ->
            _uiState.update {
                it.copy(archive_question = list ?: emptyList())
            }
        }
    }

    /**
     * 随机头像
     */
    fun loadRandomAvatar() {
        // Picks one avatar at random from the returned list; a null response sets the avatar to
        // null.
        requestHttp({ RetrofitClient.apiService.listRecommendedAvatar() }) { data ->
            _uiState.update {
                it.copy(
                    data = it.data.copy(
                        avatar = data?.random()
                    )
                )
            }
        }
    }

    /**
     * 编辑姓名
     */
    fun changeName(name: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    name = name
                )
            )
        }
    }

    fun selectAge(age: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    ageRange = age
                )
            )
        }
    }

    fun selectProfession(profession: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    profession = profession
                )
            )
        }
    }

    /**
     * 上传头像（异步占位模式）
     */
    fun onSelectImage(file: File) {
        // The placeholder attachment is shown at once and later replaced. Progress updates modify
        // that placeholder, completion swaps in the uploaded attachment, and failure keeps the
        // placeholder but marks it FAILED with progress reset to 0.
        uploadFilesAsync(
            files = listOf(file),
            businessType = "da_archive_avatar",
            onPlaceholdersCreated = { placeholders ->
                _uiState.update {
                    it.copy(data = it.data.copy(avatar = placeholders.first()))
                }
            },
            onBatchProgress = { progress ->
                _uiState.update {
                    // If the avatar was cleared in the meantime, the progress event returns the
                    // state unchanged instead of creating an avatar.
                    val current = it.data.avatar ?: return@update it
                    it.copy(
                        data = it.data.copy(
                            avatar = current.copy(_uploadProgress = progress)
                        )
                    )
                }
            },
            onComplete = { uploaded ->
                val attachment = uploaded.firstOrNull()
                _uiState.update {
                    // firstOrNull means an empty upload result leaves the avatar null.
                    it.copy(data = it.data.copy(avatar = attachment))
                }
            },
            onFailed = { _, placeholders ->
                _uiState.update {
                    val current = it.data.avatar ?: return@update it
                    it.copy(
                        data = it.data.copy(
                            avatar = current.copy(
                                _uploadStatus = UploadStatus.FAILED,
                                _uploadProgress = 0f
                            )
                        )
                    )
                }
                alertMessage("头像上传失败，请重试")
            }
        )
    }

    /**
     * 画像-偏爱的交往方式
     */
    fun updateKnowStyle(data: DictData) {
        // Stores the option's dictLabel text, not a key. The same applies to the duration, meet,
        // and relation-status setters below.
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    knowStyle = data.dictLabel
                )
            )
        }
    }

    fun updateOtherKnowStyle(data: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    otherKnowStyle = data
                )
            )
        }
    }

    /**
     * 画像-熟识时长
     */
    fun updateKnowDuration(data: DictData) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    knowDuration = data.dictLabel
                )
            )
        }
    }

    /**
     * 画像-相遇方式
     */
    fun updateMeet(data: DictData) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    meet = data.dictLabel
                )
            )
        }
    }

    fun updateRelationStatus(data: DictData) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    relationStatus = data.dictLabel
                )
            )
        }
    }

    /**
     * Writes a fixed sentence into relationStatus, replacing any option chosen before.
     */
    fun unknowStage() {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    relationStatus = "不清楚，我判断不准"
                )
            )
        }
    }

    /**
     * 画像-好奇方向
     */
    fun addOrRmQuestion(data: DictData) {
        // currentQuestion holds the chosen labels as one comma-separated string. A null string
        // counts as "not selected", so the label is added.
        val isIn = _uiState.value.data.currentQuestion?.run {
            findInSet(data.dictLabel)
        } ?: false

        if (isIn) {
            // Removes every occurrence of the label and drops empty segments. For example,
            // "a,b,,c" with "b" removed becomes "a,c".
            _uiState.update {
                it.copy(
                    data = it.data.copy(
                        currentQuestion = (it.data.currentQuestion ?: "")
                            .split(",")
                            .filter { it != data.dictLabel }
                            .filter { it.isNotEmpty() }
                            .joinToString(",")
                    )
                )
            }
        } else {
            // Appends the label with a comma only when something is already there. Null or blank
            // gives "b", and "a" gives "a,b".
            _uiState.update {
                it.copy(
                    data = it.data.copy(
                        currentQuestion = (if (it.data.currentQuestion.isNullOrBlank()) "" else it.data.currentQuestion + ",") + data.dictLabel
                    )
                )
            }
        }
    }

    fun updateCustomQuestion(txt: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    customQuestion = txt
                )
            )
        }
    }

    /**
     * Overwrites any custom text the user typed with a fixed sentence.
     */
    fun unknowQuestion() {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    customQuestion = "我也说不清楚，让 AI 帮我判断"
                )
            )
        }
    }

    /**
     * 保存魅魂
     */
    fun save(saveOk: (ArchiveVO) -> Unit) {
        // Takes one snapshot of the data, so edits made while the request is running are not
        // included in this save.
        val data = uiState.value.data

        // 检查必填字段
        if (data.name.isBlank()) {
            // A blank name, whether empty or only whitespace, stops the save before any request is
            // sent.
            alertMessage("请输入她的昵称")
            return
        }

        requestHttp({
            // A null archiveId means the archive was never stored, so it is added. Otherwise the
            // existing record is edited.
            if (data.archiveId == null)
                RetrofitClient.apiService.addArchive(data)
            else
                RetrofitClient.apiService.editArchive(data)
        }, true) {
            // saveOk runs only when the server returns a non-null VO.
            it?.let { data -> saveOk(data) }
        }
    }
}
