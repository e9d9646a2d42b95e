package com.telravio.deepattract.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.telravio.deepattract.ui.navigation.AppNavigation
import com.telravio.deepattract.ui.theme.AppTheme

/** The app's only activity: the whole UI is the Compose navigation graph. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // TitleBar, UserScreen and AppNavigation pad for the system bars and the IME themselves.
        enableEdgeToEdge()
        setContent {
            AppTheme {
                AppNavigation()
            }
        }
    }
}
