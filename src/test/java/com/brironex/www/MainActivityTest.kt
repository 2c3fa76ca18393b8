/*
 * Runs MainActivity under Robolectric and checks which address its WebView ends up loading. The
 * choreographer is paused, and each test moves the main looper forward by hand. restart saves
 * settings through one activity, clears the in-memory router list and customer-service address,
 * grants INTERNET, and then polls a second activity until its web view container appears. Local
 * sockets provide routers that answer, refuse or stay silent.
 */
package com.brironex.www

import android.Manifest
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is the port of a socket that was opened and closed at once, so nothing should be
     * listening there and connecting to it fails.
     */
    private val refused = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

    init {
        // Pausing means frame callbacks run only when idle() moves the looper clock forward.
        ShadowChoreographer.setPaused(true)
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }

    // 保存设置后重新启动, 返回 WebView 加载的地址
    private fun restart(save: () -> Unit): String? {
        start()
        save()
        // Clearing the in-memory values makes the second activity take them from what save()
        // stored.
        urlRouters = mutableListOf()
        customerServiceUrl = ""
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        val activity = start()
        // This allows up to 300 rounds of 100 ms looper time, each followed by a 50 ms real sleep
        // so work on other threads can progress.
        repeat(300) {
            idle(100)
            val container = activity.findViewById<FrameLayout>(R.id.webViewContainer)
            if (container != null) return shadowOf(container.getChildAt(0) as WebView).lastLoadedUrl
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun loadsFirstRouterThatAnswers() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The server answers every path with 200 and no body.
        server.createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
        server.start()
        val live = "http://127.0.0.1:${server.address.port}/"
        assertEquals(live, restart { updateUrlRouters(listOf("not a url", refused, live)) })
        // Both earlier routers are expected to be recorded as invalid, in their original order.
        assertEquals(listOf("not a url", refused), invalidUrls)
        server.stop(0)
    }

    @Test
    fun fallsBackToCustomerService() = ServerSocket(0).use { silent ->
        val service = "http://127.0.0.1/service"
        // Nothing ever accepts on the bound socket, so the router gets no answer and the
        // customer-service address is expected instead.
        assertEquals(service, restart { updateUrlRouters(listOf("http://127.0.0.1:${silent.localPort}")); updateCustomerServiceUrl(service) })
    }

    @Test
    fun asksForInternetWhenNotGranted() {
        val activity = start()
        // Without the grant, the test expects a single INTERNET request with code 123 and no web
        // view container.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.INTERNET), request.requestedPermissions.toList())
        assertEquals(123, request.requestCode)
        assertNull(activity.findViewById(R.id.webViewContainer))
    }
}
