/*
 * Holds a DataStoreManager for login-related code to reach.
 */
package com.telravio.deepattract.data.local

class LoginManager(val dataStoreManager: DataStoreManager)
