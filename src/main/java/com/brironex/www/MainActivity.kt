/*
 * Shows a startup status screen, checks the INTERNET permission, then probes the stored route URLs
 * in order and swaps the Compose screen for a WebView that loads the chosen address. The route
 * list and customer service URL live in the "autoapp" SharedPreferences and in the top-level vars
 * below, which act as shared global state. onCreate must run first, because prefs and the activity
 * instance are lateinit. If no route answers HTTP 200 within 15 seconds, the WebView loads the
 * customer service URL instead.
 */
package com.brironex.www

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.brironex.www.ui.theme.AutoappTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

class MainActivity : ComponentActivity() {
    companion object {
        private lateinit var instance: MainActivity
        fun getInstance() = instance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        prefs = getSharedPreferences("autoapp", MODE_PRIVATE)
        // The list is stored comma-joined, so "a,b" gives two routes. When nothing is stored yet,
        // the only route is the default webviewUrl.
        urlRouters = prefs.getString("urlRouters", null)?.split(",")?.toMutableList() ?: mutableListOf(webviewUrl.value)
        // Falls back to an empty string when the key is absent.
        customerServiceUrl = prefs.getString("customerServiceUrl", "")!!
        setContent { StartUp() }
    }

    fun showWebView() {
        setContentView(R.layout.activity_main)
        // Reads webviewUrl at call time, so it must run after checkUrls has chosen a route.
        findViewById<FrameLayout>(R.id.webViewContainer)!!.addView(WebView(this).apply { loadUrl(webviewUrl.value) })
    }
}

lateinit var prefs: SharedPreferences
var urlRouters: MutableList<String> = mutableListOf()
var AppVersion: String = "1.1"
var customerServiceUrl: String = ""
var webviewUrl: MutableState<String> = mutableStateOf("https://portal.example")
val invalidUrls = mutableListOf<String>()
fun updateUrlRouters(newRouters: List<String>) {
    urlRouters.clear()
    urlRouters.addAll(newRouters)
    // Stores the list in the same comma-joined form that onCreate splits.
    prefs.edit().remove("urlRouters").putString("urlRouters", newRouters.joinToString(",")).apply()
}

fun updateCustomerServiceUrl(newUrl: String) {
    customerServiceUrl = newUrl
    prefs.edit().putString("customerServiceUrl", newUrl).apply()
}

@Composable
fun StartUp() {
    var isLoading = remember { mutableStateOf(true) }
    var statusMessage = remember { mutableStateOf("正在检查网络权限...") }

    // 检测网络状态
    LaunchedEffect(Unit) {
        try {
            // 检查网络权限
            if (checkNetworkPermission()) {
                statusMessage.value = "检测版本更新"
                checkUrls()
                // checkUrls runs on IO and then resumes here on the effect's dispatcher, so the
                // view swap happens after probing is finished.
                MainActivity.getInstance().showWebView()
            } else {
                statusMessage.value = "请授予网络权限"
                // 请求网络权限
                requestNetworkPermission()
            }
        } catch (exception: Exception) {
            // Any exception from probing or from the view swap ends here: the spinner is hidden
            // and a no-route message is shown.
            statusMessage.value = "无有效线路"
            isLoading.value = false
        }
    }

    AutoappTheme {
        Scaffold(containerColor = Color.Black) { innerPadding ->
            StartUpContent(
                isLoading = isLoading, statusMessage = statusMessage
            )
        }
    }
}

@Composable
fun StartUpContent(isLoading: MutableState<Boolean>, statusMessage: MutableState<String>) {
    Column {
        Text(statusMessage.value, color = Color.White)
        if (isLoading.value) CircularProgressIndicator()
    }
}

/**
 * Returns at the first route that answers 200 and sets it as webviewUrl. A route that gives any
 * other code or throws is added to invalidUrls and sets the flag. Example: if route A times out
 * and route B returns 200, invalidUrls becomes [A] and B is loaded.
 */
private suspend fun hasValidUrl(sendError: Ref.BooleanRef): Boolean {
    for (url in urlRouters) {
        // The connection calls block, so this is where the outer timeout can cancel between
        // probes.
        yield()
        try {
            if ((URL(url).openConnection() as HttpURLConnection).apply { connectTimeout = 5000; readTimeout = 5000 }.responseCode == 200) {
                webviewUrl.value = url
                return true
            }
        } catch (exception: Exception) {
        }
        invalidUrls.add(url)
        sendError.element = true
    }
    return false
}

// 在超时内没有可用线路时回退到客服地址
private suspend fun checkUrls() {
    withContext(Dispatchers.IO) {
        var sendError = Ref.BooleanRef()
        invalidUrls.clear()
        Log.e("AutoUpdate", urlRouters.toString())
        // A probe already in progress can take up to 5 s to connect plus 5 s to read, so
        // cancellation only takes effect at the next yield.
        val result = withTimeoutOrNull(15000) {
            hasValidUrl(sendError)
        }

        // Both null (timed out) and false (every route failed) fall back.
        if (result != true) {
            webviewUrl.value = customerServiceUrl
            sendError.element = true
        }

    }
}

/**
 * INTERNET is a normal permission granted at install, so this returns true whenever the manifest
 * declares it.
 */
private fun checkNetworkPermission(): Boolean {
    return ContextCompat.checkSelfPermission(
        MainActivity.getInstance(),
        android.Manifest.permission.INTERNET
    ) == PackageManager.PERMISSION_GRANTED
}

private fun requestNetworkPermission() {
    // 请求网络权限
    ActivityCompat.requestPermissions(
        MainActivity.getInstance(),
        arrayOf(android.Manifest.permission.INTERNET),
        123
    )
}
