package ir.zalsalix.app

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import ir.cafebazaar.poolakey.StoreLedger
import ir.zalsalix.server.ZalsaLixServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Runs each test against a fresh server stand-in on 127.0.0.1, the client pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var server: ZalsaLixServer
    protected open val cancelWaitSeconds = 120
    protected val app get() = RuntimeEnvironment.getApplication() as ZalsaLixApplication

    @Before
    fun startServer() {
        server = ZalsaLixServer(cancelWaitSeconds)
        System.setProperty("zalsalix.api.url", server.start())
    }

    @After
    fun stopServer() {
        server.stop()
        StoreLedger.paid = false
    }

    /** Runs the main looper until [done] holds, while the client's calls finish on their threads. */
    protected fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    /** The store app (com.jaldatia.bazaar) is installed at [version]. */
    protected fun installStore(version: Long = 1500) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.jaldatia.bazaar"; longVersionCode = version
        applicationInfo = ApplicationInfo().apply { packageName = "com.jaldatia.bazaar" }
    })

    /** The SMS side of the server stand-in: an SMS with [text] arrives for [orderId]. */
    protected fun deliverSms(orderId: String, text: String) {
        val c = URL(System.getProperty("zalsalix.api.url") + "/stub/sms").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(JSONObject().put("order_id", orderId).put("text", text).toString().toByteArray()) }
        check(c.responseCode == 200)
    }
}

/** The view under [id], which the screen's binding guarantees. */
fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
