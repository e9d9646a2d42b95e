/*
 * Translates integer result codes from a verification and login SDK into Chinese messages and
 * classifies them. getChineseMessage picks the text by code, inserting extraMsg only for the
 * exception-style codes and the fallback. shouldShowUserMessage and isSuccessCode are independent
 * lookups that callers can combine to decide whether to surface that text. Every success code is
 * also in the hidden list, so a success is never shown.
 */
package com.telravio.deepattract.util

object JVerificationErrorHandler {

    /**
     * 获取错误码的中文信息
     */
    fun getChineseMessage(code: Int, extraMsg: String? = null): String {
        // Codes not listed, such as 2015, fall to the else branch. For example,
        // getChineseMessage(9999, "timeout") yields 未知错误（错误码：9999），详情：timeout, while a null
        // extraMsg drops the detail part.
        return when (code) {
            // 通用错误码
            5000 -> "服务器发生未知错误，请稍后再试"
            6006 -> "预取号结果已过期，需要重新预取号"
            4001 -> "参数错误，请检查参数格式（如手机号）"
            4018 -> "账户余额不足，请联系极光客服"
            4014 -> "应用功能已被禁用（AppKey被阻塞）"
            -994 -> "网络连接超时"
            -996 -> "网络连接已断开"
            -997 -> "注册/登录失败，请检查网络。如网络正常，可能是包名与AppKey不匹配，请检查Portal配置"

            // 初始化相关（8000-8005）
            8000 -> "初始化成功"
            8004 -> "初始化失败，请查看详细日志排查"
            8005 -> "初始化超时，请检查网络后稍后再试"

            // 号码认证相关（1000-1011）
            1000 -> "手机号验证一致"
            1001 -> "手机号验证不一致"
            1002 -> "未知验证结果"
            1003 -> "Token已失效，请重新获取"
            1004 -> "SDK发起认证未开启，请检查配置"
            1005 -> "包名和AppKey不匹配，请检查客户端包名与官网配置是否一致"
            1006 -> "同一手机号今日认证次数已达上限"
            1007 -> "应用今日认证总次数已达上限"
            1008 -> "AppKey非法，请检查官网应用信息中的AppKey"
            1009 -> "请更新至极光SDK最新版本，并检查应用详情配置"
            1010 -> "同一号码连续两次认证间隔过短，请稍后再试"
            1011 -> "应用签名错误，请检查签名与Portal设置是否一致"

            // Token相关（2000-2018）
            2000 -> "获取Token成功（内容见token）"
            2001 -> "获取Token失败"
            2002 -> "SDK初始化失败，请检查配置"
            2003 -> "网络连接不可用，请检查网络"
            2004 -> "极光服务注册失败（获取uid失败）"
            2005 -> "请求超时，请稍后再试"
            2006 -> "获取应用配置失败"
            // Only 2007, 2011, 2012, 2013 and 3004 use extraMsg. Each substitutes its own
            // placeholder when extraMsg is null, and all other listed codes ignore it.
            2007 -> "验证过程中发生代码异常：${extraMsg ?: "未知异常"}"
            2008 -> "正在获取Token中，请勿重复请求"
            2009 -> "正在认证中，请勿重复请求"
            2010 -> "缺少读取手机状态权限（READ_PHONE_STATE），请授予权限"
            2011 -> "获取配置时代码异常：${extraMsg ?: "未知异常"}"
            2012 -> "获取Token时代码异常：${extraMsg ?: "未知异常"}"
            2013 -> "网络发生异常：${extraMsg ?: "未知原因"}"
            2014 -> "请求Token时发生内部错误"
            2016 -> "当前网络环境不支持认证（如非移动数据网络）"
            2017 -> "运营商配置错误"
            2018 -> "本地不支持当前运营商"

            // 短信验证码相关（3000-3004）
            3000 -> "获取短信验证码成功"
            3001 -> "SDK未初始化，请先调用初始化方法"
            3002 -> "无效的手机号码"
            3003 -> "前后两次请求间隔过短，请稍后再试"
            3004 -> "请求短信验证码错误：${extraMsg ?: "未知错误"}"

            // 用户配置相关（4031-4033）
            4031 -> "当前应用不是认证SDK用户"
            4032 -> "无法获取用户配置信息"
            4033 -> "非一键登录用户，请在认证设置-一键登录中配置RSA公钥"

            // 登录相关（6000-6004）
            6000 -> "获取登录凭证成功"
            6001 -> "获取登录凭证失败"
            6002 -> "用户取消了获取"
            6003 -> "UI资源加载异常，请检查是否正确添加了SDK资源文件"
            6004 -> "正在登录中，请勿重复请求"

            // 预取号相关（7000-7002）
            7000 -> "SDK预取号成功"
            7001 -> "SDK预取号失败"
            7002 -> "正在预取号中，请勿重复请求"

            // 默认未知错误
            else -> "未知错误（错误码：$code）${if (extraMsg != null) "，详情：$extraMsg" else ""}"
        }
    }

    /**
     * 检查是否需要显示给用户的错误信息
     */
    fun shouldShowUserMessage(code: Int): Boolean {
        // 对于某些特定的错误码，不显示给用户
        val hideMessages = listOf(
            1000, // 验证成功
            2000, // 获取token成功
            3000, // 获取验证码成功
            6000, // 获取登录凭证成功
            7000, // 预取号成功
            8000, // SDK初始化成功
            2008, // 正在获取Token中
            2009, // 正在认证中
            7002, // 正在预取号中
            6004, // 正在登录中
            6002  // 用户取消
        )
        // Besides successes, the in-progress codes and user cancellation 6002 are hidden. Failures
        // and unknown codes return true.
        return code !in hideMessages
    }

    /**
     * 检查是否为成功状态码
     */
    fun isSuccessCode(code: Int): Boolean {
        val successCodes = listOf(
            1000, // 验证成功
            2000, // 获取token成功
            3000, // 获取验证码成功
            6000, // 获取登录凭证成功
            7000, // 预取号成功
            8000  // SDK初始化成功
        )
        // Only the six final success codes count. In-progress codes such as 2008 return false
        // here, even though they are hidden from the user.
        return code in successCodes
    }
}
