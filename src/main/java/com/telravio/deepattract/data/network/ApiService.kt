/*
 * Declares the Retrofit endpoints the app calls on its backend, covering payments, system
 * parameters, help documents, relationship archives and their analyses, love cards, chat sessions,
 * courses, attachment uploads, dictionaries, user devices, login and feedback. Paths are relative,
 * so Retrofit resolves them against the base URL of the instance that creates this interface. Most
 * methods are suspend calls whose response body is decoded into an ApiResult wrapper, and those
 * typed ApiResult<*> leave the payload type open. The one exception, postMessage, is marked
 * @Streaming so the reply body is not buffered whole, and it yields a Flow of strings rather than
 * an ApiResult.
 */
package com.telravio.deepattract.data.network

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.AppVersionVO
import com.telravio.deepattract.data.model.ArchiveAnalyze
import com.telravio.deepattract.data.model.ArchiveAnalyzeReq
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.ChatMessage
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.model.CourseClassify
import com.telravio.deepattract.data.model.CreateOrderRequest
import com.telravio.deepattract.data.model.CreateSession
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.DelLastAIReq
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.model.HelpDocVO
import com.telravio.deepattract.data.model.LoginRes
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.data.model.LoveCardRecordVO
import com.telravio.deepattract.data.model.OrderVO
import com.telravio.deepattract.data.model.PayResponseVO
import com.telravio.deepattract.data.model.PhoneLoginReq
import com.telravio.deepattract.data.model.PostMessage
import com.telravio.deepattract.data.model.QuickLoginReq
import com.telravio.deepattract.data.model.RCardDetail
import com.telravio.deepattract.data.model.ReportActiveReq
import com.telravio.deepattract.data.model.ReportCourseProgress
import com.telravio.deepattract.data.model.SICardDetail
import com.telravio.deepattract.data.model.SaveChatTurnRequest
import com.telravio.deepattract.data.model.SubmitFeedbackVO
import com.telravio.deepattract.data.model.SubmitRCData
import com.telravio.deepattract.data.model.SubmitSICData
import com.telravio.deepattract.data.model.UserDeviceVO
import com.telravio.deepattract.data.model.VipVO

import kotlinx.coroutines.flow.Flow

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * 统一API接口定义
 */
interface ApiService {

    // 提交支付字符串
    @POST("business/payment/createAndPay")
    suspend fun createAndPay(@Body data: CreateOrderRequest): ApiResult<PayResponseVO>

    // 查询订单状态
    @GET("business/payment/queryOrder/{orderNo}")
    suspend fun queryOrder(@Path("orderNo") orderNo: String): ApiResult<OrderVO>
    // 获取支付历史
    @GET("business/payment/listUserOrder")
    suspend fun listUserOrder(): ApiResult<List<OrderVO>>

    // 获取制定的系统参数配置值
    @GET("business/dict/param/{code}")
    suspend fun getSysParam(@Path("code") code: String): ApiResult<String>

    // 获取MSA证书(pem)
    @GET("business/auth/msa/pem")
    suspend fun getMsaPem(): ApiResult<String>

    // 获取帮助手册的列表
    @GET("business/helpdoc/list")
    suspend fun listHelpDoc(@Query("classify") classify: String? = null): ApiResult<List<HelpDocVO>>

    // 获取指定的档案分析
    @GET("business/archive/getAnalyzeById/{id}")
    suspend fun getAnalyzeById(
        @Path("id") id: Long,
        @Query("loadHistory") loadHistory: Boolean = false
    ): ApiResult<ArchiveAnalyze>

    // 获得最近的爱自己证卡
    @GET("business/loveCard/lastSelfImprovement")
    suspend fun lastSelfImprovement(
        @Query("id")id: Long?
    ): ApiResult<LoveCardRecordVO?>

    @GET("business/loveCard/lastRelationship")
    suspend fun lastRelationship(
        @Query("id")id: Long?
    ): ApiResult<LoveCardRecordVO?>

    // 获得关系证卡的明细列表
    @GET("business/loveCard/getRelationshipDetail/{id}")
    suspend fun getRCardDtl(@Path("id") id: Long): ApiResult<RCardDetail>

    // 提交生成关系证卡
    @POST("business/loveCard/generateRelationship")
    suspend fun generateRelationship(@Body data: SubmitRCData): ApiResult<LoveCardRecordVO>

    // 获得爱自己证卡的明细列表
    @GET("business/loveCard/getSelfImprovementDetail/{id}")
    suspend fun getSICardDtl(@Path("id") id: Long): ApiResult<SICardDetail>

    // 提交生成爱自己证卡
    @POST("business/loveCard/generateSelfImprovement")
    suspend fun generateSelfImprovement(@Body data: SubmitSICData): ApiResult<LoveCardRecordVO>

    // 获取当前APP版本
    @GET("business/appVersion/getCurVersion/Android")
    suspend fun getCurVersion(): ApiResult<AppVersionVO>

    // 提交AI消息(POST)
    @POST("business/session/postMessage")
    @Streaming
    suspend fun postMessage(@Body data: PostMessage?): Flow<String>

    // 保存聊天回合
    @POST("business/session/saveChatTurn")
    suspend fun saveChatTurn(@Body data: SaveChatTurnRequest): ApiResult<*>
    //获取会话消息内容
    @GET("business/session/listSessionMessages/{sessionId}")
    suspend fun listSessionMessages(@Path("sessionId") sessionId: Long): ApiResult<List<ChatMessage>>

    // 获取等级的权益
    @GET("business/vip/getVip/{code}")
    suspend fun getVipInfo(
        @Path("code") code: String,
        @Query("loadRights") loadRights:Boolean=false
    ): ApiResult<VipVO>


    // 新增档案信息
    @POST("business/archive/add")
    suspend fun addArchive(@Body data: ArchiveVO): ApiResult<ArchiveVO>

    // 获得档案信息
    @GET("business/archive/getUserArchiveById/{id}")
    suspend fun getArchive(@Path("id") id: Long): ApiResult<ArchiveVO>

    //删除档案信息
    @POST("business/archive/del")
    suspend fun delUserArchive(@Body ids: List<Long>): ApiResult<*>

    //从当前用户获得关系档案信息
    @GET("business/archive/listByCurUser")
    suspend fun listCurUserArchive(
        @Query("loadLastAnalyze") loadLastAnalyze: Boolean = false,
        @Query("loadAnalyzeList") loadAnalyzeList: Boolean = false,
        @Query("status") status: String? ="normal"
    ): ApiResult<List<ArchiveVO>>

    //获得建议头像
    @GET("business/archive/listRecommendedAvatar")
    suspend fun listRecommendedAvatar(): ApiResult<List<DaAttachment>>

    //设置默认档案
    @POST("business/archive/setDef/{id}")
    suspend fun setDefArchive(@Path("id") id: Long): ApiResult<*>



    // 编辑档案信息
    @POST("business/archive/edit")
    suspend fun editArchive(@Body data: ArchiveVO): ApiResult<ArchiveVO>




    //创建会话
    @POST("business/session/createSession")
    suspend fun createSession(@Body data: CreateSession): ApiResult<ChatSession>

    //获取用户会话
    @GET("business/session/listUserSession")
    suspend fun listUserChatSession(@Query("pageSize") pageSize:Int=50):ApiResult<List<ChatSession>>

    // 删除最后一次AI回复
    @POST("business/session/delLastAIMsg")
    suspend fun delLastAIMsg(@Body data: DelLastAIReq): ApiResult<*>
   // 删除会话
    @POST("business/session/delSession")
    suspend fun delSession(@Body data: List<Long>): ApiResult<*>

    // 获取证卡分类列表
    @GET("business/course/listClassify")
    suspend fun listCourseClassify(
        @Query("loadBanner") loadBanner: Boolean = false,
        @Query("loadRecommended") loadRecommended: Boolean = false,
        @Query("loadDescr") loadDescr: Boolean = false
    ):ApiResult<List<CourseClassify>>

    // 获取单一证卡分类详情
    @GET("business/course/getCourseClassifyById/{id}")
    suspend fun getCourseClassifyById(
        @Path("id") id: Long,
        @Query("loadPro") loadPro: Boolean = false,
        @Query("loadDescr") loadDescr: Boolean = false,
    ):ApiResult<CourseClassify>


    // 获取分析证卡的具体列表.推荐的 最近学习的
    @GET("business/course/list")
    suspend fun listCourse(
        @Query("search") search: String? = "",
        @Query("classify") classify: Long? = null,
        @Query("banner") banner: Int? = null,
        @Query("recommended") recommended: Int? = null,
        @Query("loadAttachments") loadAttachments: Boolean = false,
        @Query("pro") pro: Int? = null,
        @Query("courseIds") courseIds: List<Long>? = null,
        @Query("state") state: Int = 1
    ):ApiResult<List<Course>>

    // 获取分析证卡列表详情
    @GET("business/course/getByLoginUser/{id}")
    suspend fun getCourse(
        @Path("id") id :Long
    ):ApiResult<Course>

    // 分析档案制卡
    @POST("business/archive/analyze")
    suspend fun archiveAnalyze(@Body data: ArchiveAnalyzeReq): ApiResult<ArchiveAnalyze>



    // 获取证卡学习记录列表
    @GET("business/course/listRecord")
    suspend fun listCourseRecord(
        @Query("search") search: String? = "",
        @Query("classify") classify: Long? = null,
        @Query("banner") banner: Int? = null,
        @Query("recommended") recommended: Int? = null,
        @Query("loadAttachments") loadAttachments: Boolean = false,
        @Query("pro") pro: Int? = null,
        @Query("state") state: Int = 1
    ):ApiResult<List<Course>>

    // 删除或恢复证卡学习记录
    @POST("business/course/hideRecord")
    suspend fun hideCourseRecord(@Body list: List<Long>): ApiResult<*>



    // 获取证卡收藏列表
    @GET("business/course/listCollect")
    suspend fun listCourseCollect(
        @Query("search") search: String? = "",
        @Query("classify") classify: Long? = null,
        @Query("banner") banner: Int? = null,
        @Query("recommended") recommended: Int? = null,
        @Query("loadAttachments") loadAttachments: Boolean = false,
        @Query("pro") pro: Int? = null,
        @Query("state") state: Int = 1
    ):ApiResult<List<Course>>

    // 取消或新增证卡收藏
    @POST("business/course/collectCourse/{id}/{coll}")
    suspend fun collectCourse(
        @Path("id") id: Long,
        @Path("coll") coll: Int
    ): ApiResult<*>
    // 批量取消或新增证卡收藏
    @POST("business/course/batchCollectCourse/{coll}")
    suspend fun batchCollectCourse(
        @Path("coll") coll: Int,
        @Body list: List<Long>
    ): ApiResult<*>

    // 学习记录，完成进度的上报
    @POST("business/course/reportProgress")
    suspend fun reportProgress(@Body data: ReportCourseProgress?): ApiResult<*>

    // 图片及文件的上传
    @Multipart
    @POST("business/attachment/{businessType}/uploads")
    suspend fun uploadAttachments(
        @Path("businessType") businessType: String,
        @Part images: List<MultipartBody.Part>
    ): ApiResult<List<DaAttachment>>

    // 获取字典代码表的值
    @GET("business/dict/list/{typeCode}")
    suspend fun listDictByType(@Path("typeCode") typeCode: String): ApiResult<List<DictData>>

    // 获得当前用户信息
    @GET("business/dauser/getCurLoginUserInfo")
    suspend fun getLoginUserInfo(): ApiResult<LoginUserInfo>

    // 更新用户基础信息
    @POST("business/dauser/updateBasicInfo")
    suspend fun updateBasicInfo(@Body info: LoginUserInfo): ApiResult<*>

    // 获得当前用户的登录设备
    @GET("business/dauser/listCurUserDevice")
    suspend fun listCurUserDevice(): ApiResult<List<UserDeviceVO>>

    // 删除用户的登录设备
    @POST("business/dauser/delDevices")
    suspend fun delDevices(@Body data: List<String>): ApiResult<*>

    // 设备活跃上报
    @POST("business/auth/reportActive")
    suspend fun reportActive(@Body data: ReportActiveReq): ApiResult<*>


    // 发送短信消息
    @POST("business/auth/sendSmsCode/{phone}")
    suspend fun sendSms(
        @Path("phone") phone: String
    ): ApiResult<*>
    // 用户手机登录
    @POST("business/auth/login/phone")
    suspend fun smsLogin(@Body data: PhoneLoginReq): ApiResult<LoginRes>
    // 用户一键登录
    @POST("business/auth/login/quick")
    suspend fun quickLogin(@Body data: QuickLoginReq): ApiResult<LoginRes>
    // 用户登出
    @POST("business/auth/logout")
    suspend fun logout(): ApiResult<*>

    // 清除用户账号
    @POST("business/auth/clearAccount")
    suspend fun clearAccount(): ApiResult<*>

    // 提交反馈信息
    @POST("business/feedback/submit")
    suspend fun submitFeedback(@Body data: SubmitFeedbackVO): ApiResult<*>


}
