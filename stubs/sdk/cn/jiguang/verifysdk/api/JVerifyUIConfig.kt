/*
 * Stand-in for the JVerification SDK's authorization page settings (see JVerificationInterface.kt): the
 * builder keeps what it is given; the stand-in shows no authorization page.
 */
package cn.jiguang.verifysdk.api

import android.content.Context
import android.view.View
import android.widget.Toast

fun interface JVerifyUIClickCallback {
    fun onClicked(context: Context, view: View)
}

class JVerifyUIConfig private constructor(val settings: Map<String, Any?>, val customViews: List<View>) {

    class Builder {
        private val settings = linkedMapOf<String, Any?>()
        private val customViews = mutableListOf<View>()

        private fun put(name: String, value: Any?): Builder = apply { settings[name] = value }

        fun setAuthBGImgPath(path: String) = put("authBGImgPath", path)
        fun setStatusBarTransparent(value: Boolean) = put("statusBarTransparent", value)
        fun setStatusBarHidden(value: Boolean) = put("statusBarHidden", value)
        fun setPrivacyStatusBarTransparent(value: Boolean) = put("privacyStatusBarTransparent", value)
        fun setVirtualButtonTransparent(value: Boolean) = put("virtualButtonTransparent", value)
        fun setNavHidden(value: Boolean) = put("navHidden", value)
        fun setLogoImgPath(path: String) = put("logoImgPath", path)
        fun setLogoOffsetY(value: Int) = put("logoOffsetY", value)
        fun setSloganOffsetY(value: Int) = put("sloganOffsetY", value)
        fun setNumFieldOffsetY(value: Int) = put("numFieldOffsetY", value)
        fun setLogBtnOffsetY(value: Int) = put("logBtnOffsetY", value)
        fun setPrivacyTopOffsetY(value: Int) = put("privacyTopOffsetY", value)
        /**
         * The Toast argument is dropped and only the flag is stored. In the JVerification SDK,
         * that Toast is shown when the user taps login without ticking the privacy checkbox.
         */
        fun enableHintToast(enable: Boolean, toast: Toast?) = put("hintToast", enable)
        fun enablePrivacyCheckDialog(enable: Boolean) = put("privacyCheckDialog", enable)
        fun setPrivacyTextCenterGravity(value: Boolean) = put("privacyTextCenterGravity", value)
        fun setPrivacyTextSize(value: Int) = put("privacyTextSize", value)
        fun setPrivacyCheckboxSize(value: Int) = put("privacyCheckboxSize", value)
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = put("appPrivacyColor", baseColor to linkColor)
        fun setCheckedImgPath(path: String) = put("checkedImgPath", path)
        fun setUncheckedImgPath(path: String) = put("uncheckedImgPath", path)
        fun setLogoWidth(value: Int) = put("logoWidth", value)
        fun setLogoHeight(value: Int) = put("logoHeight", value)
        fun setNumberColor(value: Int) = put("numberColor", value)
        fun setNumberSize(value: Int) = put("numberSize", value)
        fun setNumberTextBold(value: Boolean) = put("numberTextBold", value)
        fun setPrivacyNameAndUrlBeanList(list: List<PrivacyBean>) = put("privacyList", list)
        fun setSloganTextColor(value: Int) = put("sloganTextColor", value)
        fun setSloganTextSize(value: Int) = put("sloganTextSize", value)
        fun setLogBtnImgPath(path: String) = put("logBtnImgPath", path)
        fun setLogBtnWidth(value: Int) = put("logBtnWidth", value)
        fun setLogBtnHeight(value: Int) = put("logBtnHeight", value)
        fun setLogBtnText(text: String) = put("logBtnText", text)
        fun setPrivacyNavColor(value: Int) = put("privacyNavColor", value)
        fun setPrivacyNavTitleTextColor(value: Int) = put("privacyNavTitleTextColor", value)
        fun setPrivacyStatusBarColorWithNav(value: Boolean) = put("privacyStatusBarColorWithNav", value)
        fun setPrivacyMarginL(value: Int) = put("privacyMarginL", value)
        fun setPrivacyMarginR(value: Int) = put("privacyMarginR", value)
        fun setPrivacyNavReturnBtnPath(path: String) = put("privacyNavReturnBtnPath", path)
        fun setPrivacyCheckDialogTitleTextSize(value: Int) = put("checkDialogTitleTextSize", value)
        fun setPrivacyCheckDialogTitleTextBold(value: Boolean) = put("checkDialogTitleTextBold", value)
        fun setPrivacyCheckDialogContentTextSize(value: Int) = put("checkDialogContentTextSize", value)
        fun setPrivacyCheckDialogContentTextPaddingL(value: Int) = put("checkDialogContentTextPaddingL", value)
        fun setPrivacyCheckDialogContentTextPaddingR(value: Int) = put("checkDialogContentTextPaddingR", value)
        fun setPrivacyCheckDialogContentTextPaddingT(value: Int) = put("checkDialogContentTextPaddingT", value)
        fun setPrivacyCheckDialogContentTextPaddingB(value: Int) = put("checkDialogContentTextPaddingB", value)
        fun setPrivacyCheckDialogWidth(value: Int) = put("checkDialogWidth", value)
        fun setPrivacyCheckDialogTitleTextColor(value: Int) = put("checkDialogTitleTextColor", value)
        fun setPrivacyCheckDialoglogBtnTextColor(value: Int) = put("checkDialogLogBtnTextColor", value)
        fun setPrivacyCheckDialogLogBtnText(text: String) = put("checkDialogLogBtnText", text)
        fun setPrivacyCheckDialogLogBtnImgPath(path: String) = put("checkDialogLogBtnImgPath", path)
        fun setPrivacyCheckDialogLogBtnWidth(value: Int) = put("checkDialogLogBtnWidth", value)
        fun setPrivacyCheckDialogLogBtnHeight(value: Int) = put("checkDialogLogBtnHeight", value)
        fun setPrivacyCheckDialogLogBtnMarginB(value: Int) = put("checkDialogLogBtnMarginB", value)
        fun setPrivacyCheckDialogLogBtnMarginT(value: Int) = put("checkDialogLogBtnMarginT", value)
        fun setPrivacyCheckDialogBackgroundImgPath(path: String) = put("checkDialogBackgroundImgPath", path)
        /**
         * Only the view is kept; finishFlag and the callback are dropped, so clicking the view
         * does nothing here. In the SDK, the callback receives the click and finishFlag closes the
         * authorization page.
         */
        fun addCustomView(view: View, finishFlag: Boolean, callback: JVerifyUIClickCallback?) = apply { customViews += view }
        fun addCustomViewToCheckDialog(view: View, callback: JVerifyUIClickCallback?) = apply { customViews += view }

        fun build() = JVerifyUIConfig(settings.toMap(), customViews.toList())
    }
}
