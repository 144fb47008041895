package com.lorbelix.gtvplayer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.io.File

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mkdirs creates the covers folder when absent; its result is ignored. Set before
        // setContent so GtvApp sees the folder on first composition.
        pastaCacheImagensGTV = File(cacheDir, "capas").also { it.mkdirs() }
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContent { GtvApp() }
    }
}
