package com.telravio.deepattract.data.network

/**
 * The one setting for the backend's address: the system property `deepattract.baseUrl`
 * (for example `http://127.0.0.1:8080/v2/prod-api/`) takes the place of every client's built-in base.
 */
const val BASE_URL_PROPERTY = "deepattract.baseUrl"

fun serverBaseUrl(default: String): String = System.getProperty(BASE_URL_PROPERTY) ?: default
