/*
 * Stand-in for the MSA OAID SDK (a device identifier service from the phone's vendor): the types that the
 * app calls.
 */
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val isSupported: Boolean
    val isLimited: Boolean
    val oaid: String?
}

interface IIdentifierListener {
    fun onSupport(idSupplier: IdSupplier?)
}

interface IPermissionCallbackListener {
    fun onGranted(permissions: Array<out String>?)
    fun onDenied(permissions: List<String>?)
    fun onAskAgain(permissions: List<String>?)
}
