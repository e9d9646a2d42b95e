/*
 * Holds the navigation route patterns as string constants. Segments in braces are argument
 * placeholders, which callers fill in with String.replace before navigating; the archive list does
 * this for its upload and analysis routes. Patterns without braces are used as they stand.
 */
package com.telravio.deepattract.ui.navigation

/** Centralized navigation route definitions. */
object Routes {
    const val GUIDE = "guide"
    const val HOME = "home"
    /**
     * Title and url are query arguments rather than path segments, so a filled route looks like
     * webView?title=...&url=....
     */
    const val WEB_VIEW = "webView?title={title}&url={url}"
    const val SETTING = "setting"
    const val WELCOME = "welcome"
    const val SMS_LOGIN = "smsLogin"
    const val CONSULT_SCREEN = "ConsultScreen"
    const val AGREEMENT_LIST = "AgreementList"
    const val COURSE_DETAIL = "CourseDetail/{id}"
    const val COURSE_RECORD = "CourseRecordScreen"
    const val COURSE_COLLECT = "CourseCollectScreen"
    const val VIP_DETAIL = "vipDetail"
    const val FEEDBACK_SCREEN = "feedbackScreen/{type}"
    const val USER_ORDER = "userOrder"
    /**
     * The order number is a path segment, so replacing {orderNo} with 123 gives vipPaySuccess/123.
     */
    const val VIP_PAY_SUCCESS = "vipPaySuccess/{orderNo}"
    const val COURSE_PAY_SUCCESS = "coursePaySuccess/{orderNo}"
    const val UNLOCK_COURSE = "UnlockCourse/{type}/{id}"
    const val ARCHIVE_LIST = "archiveList"
    const val ARCHIVE_UPLOAD_IMAGE = "archiveUploadImage/{archiveId}"
    const val ARCHIVE_ANALYZE_RESULT = "archiveAnalyzeResult/{analyzeId}"
    const val CREATE_ARCHIVE = "createArchive"
    const val USER_BASIC_INFO = "userBasicInfo"
    const val DEVICE_LIST = "deviceList"
    const val LOVE_UP_ENTRY = "LoveUpEntry"
    const val LOVE_UP_RC_FORM = "LOVE_UP_RC_FORM"
    const val LOVE_UP_WAIT_RESULT_RC = "LoveUpWaitResultRC/{id}"
    const val LOVE_UP_R_CARD_DTL = "LOVE_UP_R_CARD_DTL/{id}"
    const val LOVE_UP_SIC_FORM = "LoveUpSICForm"
    const val LOVE_UP_WAIT_RESULT_SIC = "LoveUpWaitResultSIC/{id}"
    const val LOVE_UP_SI_CARD_DTL = "LOVE_UP_SI_CARD_DTL/{id}"
    const val LOVE_UP_PAY = "LoveUpPay"
    const val HELP_DOC = "helpDoc"
}
