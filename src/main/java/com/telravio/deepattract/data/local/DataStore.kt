package com.telravio.deepattract.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file: DataStoreManager, the profile store and the decision engine share it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "deepattract")

// The property's getter already has the JVM name getDataStore.
@JvmName("appDataStore")
fun getDataStore(context: Context): DataStore<Preferences> = context.applicationContext.dataStore
