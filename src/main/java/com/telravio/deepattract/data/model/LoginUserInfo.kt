/*
 * Holds a logged-in user's profile and derives display labels, VIP tier and course-unlock status
 * from its fields. Most helpers read only the fields; isUnlockAllCourse also depends on the
 * current time, and useGuide on the shared TempData.firstLauncher flag.
 */
package com.telravio.deepattract.data.model

import com.telravio.deepattract.ui.navigation.TempData
import com.telravio.deepattract.util.endOfDay
import java.math.BigDecimal
import java.util.Date

data class LoginUserInfo(
    val userId: Long,
    val phoneNum: String,
    val nickname: String,
    val gender: Int, // 性别：1-男，其他-女
    val birthday: String?,
    val vipCode: String,
    val vipEndTime: String?,
    val totalPayment: BigDecimal,
    val svrs: String?,
    val createAt: Date,
    val deviceId: String?,
    val devicePlat: String?,
    val deviceModel: String?,
    val sourcePlat: String?,
    val sourceSupplier: String?,
    val sourceSupplierName: String?,
    val avatarAttr: DaAttachment?,
    val analyzeCount: Int?,
    val vipName: String?,
    val archiveCount: Int = 0,
    val sessionCount: Int = 0,
    val questionCount: Int = 0,
    val deviceCount: Int = 0,
    val sourcePlatLabel: String?,
    val defaultArchive: ArchiveVO?,
    val unlockAllCourse: Int?,
    val unlockAllCourseAt: Date?,
    val isUnlockLoveBoostCard: Boolean?
){

    // 是否解锁所有课程
    fun isUnlockAllCourse(): Boolean {
        // A null flag or any value other than 1 means not unlocked.
        if (this.unlockAllCourse != 1) { // 未解锁所有课程
            return false
        }

        // A missing date means the unlock never expires; otherwise it holds while endOfDay() of
        // that date is later than now.
        return this.unlockAllCourseAt == null || unlockAllCourseAt.endOfDay() > Date()
    }

    // 解锁所有课程有效期
    fun unlockAllCourseEndTimeFormat(): String {
        if (this.unlockAllCourseAt == null) {
            return ""
        }

        return formatter.format(unlockAllCourseAt)
    }

    // 性别中文标记
    fun getGenderLabel(): String {
        // Any gender value other than 1, including 0, gives the female label.
        return if (this.gender == 1) {
            "男"
        } else {
            "女"
        }
    }

    // 获取VIP结束日期
    fun getVipEndTimeDate(): String?{
        return vipEndTime?.let {
            // Keeps the text before the first space, so "A B" yields "A"; a value with no space is
            // returned whole.
            val dateArr = it.split(" ")
            dateArr[0]
        }
    }

    // 是否显示新手指引
    fun useGuide(): Boolean {
        return archiveCount == 0 && sessionCount == 0 && TempData.firstLauncher
    }

    // 是否基础版
    fun isBasicUser(): Boolean {
        // Tier checks are exact, case-sensitive matches, so "pro" is neither Pro nor basic.
        return vipCode == "basic"
    }

    // 是否Pro版
    fun isProVip(): Boolean {
        return vipCode == "Pro"
    }

    // 是否SPro版
    fun isSProVip(): Boolean {
        return vipCode == "Spro"
    }

    // 是否会员
    fun isVip(): Boolean {
        // Basic and unrecognized codes count as non-VIP.
        return isProVip() || isSProVip()
    }
}
