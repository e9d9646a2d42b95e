/*
 * Counts smsLockTime down by one each second after a one-second wait, so a starting value of 3
 * reaches 0 after three seconds and stops.
 */
package com.telravio.deepattract.ui.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun UserInfoViewModel.smsCodeCountdown() {
    delay(1000)
    while (true){
        _smsLoginState.update { it.copy(smsLockTime = it.smsLockTime - 1) }
        if (_smsLoginState.value.smsLockTime <= 0) {
            break
        }else{
            delay(1000)
        }
    }
}
