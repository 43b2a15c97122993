/*
 * Robolectric tests of the network client (FuelHelper with its post and upload helpers) against a
 * local MockWebServer. Each test queues canned replies, fires a request, idles the main looper
 * until a callback arrives, then checks which callback ran and what crossed the wire. setUp points
 * the shared FuelHelper singleton at a fresh server and clears its signer, so one test's signer
 * never reaches the next. The server hands out replies in queue order, which is why some tests
 * queue two replies before making two calls. A string named other collects any callback that
 * should not have run and must end empty.
 */
package com.example.game.network

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultJavaHandlerImp
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.example.game.network.ext.upload
import com.example.game.network.fuel_helper.FuelHelper
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.JueParamDecrypt
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FuelClientTest {

    /**
     * Every parameter has a default, so the class can be created with no arguments. name and level
     * are the fields the typed test reads back.
     */
    class Role(val name: String = "", val level: Int = 0)

    /** Records what it was given and signs with fixed fields, so the wire can be checked. */
    class RecordingDecrypt : JueParamDecrypt() {
        var url: String? = null
        var param: Map<String, Any?>? = null

        override fun onEncrypt(url: String, param: Map<String, Any?>): Map<String, Any?> {
            this.url = url
            // The params are copied, so the map the test later asserts on is the one the signer
            // received.
            this.param = HashMap(param)
            // The result depends only on the param count and the sorted key names, so the wire
            // form is predictable. For user and pass it gives sign s-2 and data pass|user.
            return mapOf("game" to "10086", "sign" to "s-" + param.size, "data" to param.keys.sorted().joinToString("|"))
        }

        override fun generateKey(tag: String): String = tag
    }

    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = MockWebServer()
        server.start()
        // FuelHelper.instance is shared by all tests. Resetting the base url and the signer here
        // keeps each test independent of run order.
        FuelHelper.instance.withBaseUrl(server.url("/").toString()).setGameParamDecrypt(null)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Each call queues one reply with HTTP 200 and the given body.
     */
    private fun reply(json: String) = server.enqueue(MockResponse().setBody(json))

    /** Runs the main looper until the callback has come (replies are handed over on the main thread). */
    private fun awaitMain(done: () -> Boolean) {
        // Ten-second ceiling. If done never holds, the assert below fails the test with "no
        // callback".
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Idling runs the callbacks already posted to the main thread. The short sleep gives
            // the client and server threads time to deliver the reply.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no callback", done())
    }

    /**
     * Parses a form-urlencoded body into a map. For example, "a=1&b=x%20y" gives {a=1, b=x y}.
     * limit = 2 keeps any '=' inside a value, and empty pieces are skipped, so an empty body gives
     * an empty map.
     */
    private fun form(body: String): Map<String, String> = body.split("&").filter { it.isNotEmpty() }.associate {
        val (k, v) = it.split("=", limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    @Test
    fun typedSuccessParsesThePayloadIntoTheBean() {
        reply("""{"code":200,"message":"ok","data":{"name":"Ann","level":7}}""")
        var role: Role? = null
        var other = ""
        // ModulesClazz(Role) makes the client parse the data object into a Role, so only success
        // may run.
        post("/role").addParam("gid", 1).asyncObj(ModulesClazz(Role::class.java)) {
            success { role = it }
            successRaw { other += "raw" }
            failure { other += "failure" }
            cancel { other += "cancel" }
        }
        awaitMain { role != null }
        assertEquals("Ann", role!!.name)
        assertEquals(7, role!!.level)
        // other stays empty only if successRaw, failure and cancel all stayed silent.
        assertEquals("", other)
    }

    @Test
    fun rawSuccessHandsThePayloadTextAndEmptyTextWithoutPayload() {
        reply("""{"code":200,"message":"ok","data":{"time":60}}""")
        // The second queued reply, which the Java-style call below consumes. Its null data reaches
        // onResultRaw as an empty string.
        reply("""{"code":200,"message":"ok","data":null}""")
        var first: String? = null
        var second: String? = null
        var other = ""
        post("/sms").asyncJsonString(null) {
            successRaw { first = it }
            success { other += "success" }
            failure { other += "failure" }
        }
        // The test waits before the second call, so each call is matched to its own reply in
        // order.
        awaitMain { first != null }
        // the Java form (UpLoadPartBean): raw text to onResultRaw
        FuelHelper.instance.post("/role").asyncJsonString(null, true, object : ResultJavaHandlerImp<String>() {
            override fun onResultRaw(result: String) {
                second = result
            }

            override fun failure(e: FuelError) {
                other += "failure"
            }
        })
        awaitMain { second != null }
        assertEquals("""{"time":60}""", first)
        assertEquals("", second)
        assertEquals("", other)
    }

    @Test
    fun serverFailureCodeReachesFailureWithCodeAndMessage() {
        reply("""{"code":422,"message":"wrong password","data":null}""")
        reply("""{"code":400,"message":"token expired","data":null}""")
        val errors = ArrayList<FuelError>()
        var other = ""
        // This call uses a lambda with a named result parameter. The call below uses the receiver
        // form, where the error is this.
        post("/login").asyncObj(null, ModulesClazz(Role::class.java)) { res ->
            res.success { other += "success" }
            res.successRaw { other += "raw" }
            res.failure { errors.add(it) }
        }
        awaitMain { errors.size == 1 }
        // Both non-200 codes, 422 here and 400 next, must reach failure with the server's code and
        // message, never successRaw.
        post("/editPwd").asyncJsonString(null, true) {
            successRaw { other += "raw" }
            failure { errors.add(this) }
        }
        awaitMain { errors.size == 2 }
        assertEquals(422, errors[0].code)
        assertEquals("wrong password", errors[0].msg)
        assertEquals(400, errors[1].code)
        assertEquals("token expired", errors[1].msg)
        assertEquals("", other)
    }

    @Test
    fun ioFailureAndHttpErrorReachFailure() {
        // The first call meets a dropped connection, reported as code -1. The second call gets
        // HTTP 500, reported with 500 as its code. Neither may reach success or cancel.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        server.enqueue(MockResponse().setResponseCode(500).setBody("oops"))
        val errors = ArrayList<FuelError>()
        var other = ""
        post("/config").asyncObj(ModulesClazz(Role::class.java)) {
            success { other += "success" }
            failure { errors.add(it) }
            cancel { other += "cancel" }
        }
        awaitMain { errors.size == 1 }
        post("/config").asyncObj(ModulesClazz(Role::class.java)) {
            success { other += "success" }
            failure { errors.add(it) }
        }
        awaitMain { errors.size == 2 }
        assertEquals(-1, errors[0].code)
        assertEquals(500, errors[1].code)
        assertEquals("", other)
    }

    @Test
    fun signerParamsAreWhatGoesOnTheWire() {
        val decrypt = RecordingDecrypt()
        // With a signer set, the form body is the map the signer returns, not the caller's params.
        FuelHelper.instance.setGameParamDecrypt(decrypt)
        reply("""{"code":200,"message":"ok","data":""}""")
        var raw: String? = null
        "/login".post().addParam("user", "demo").addParam("pass", "demo1234")
            .asyncJsonString { successRaw { raw = it } }
        // Once the raw text arrives, the request has been recorded by the server and can be taken
        // below.
        awaitMain { raw != null }

        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/login", request.path)
        assertEquals(mapOf("game" to "10086", "sign" to "s-2", "data" to "pass|user"), form(request.body.readUtf8()))
        // the signer gets the relative path and the caller's params
        assertEquals("/login", decrypt.url)
        assertEquals(mapOf<String, Any?>("user" to "demo", "pass" to "demo1234"), decrypt.param)
        // HttpsInter recognises /token by comparing urlPath() with the request's URL
        assertEquals(server.url("/token").toString(), "/token".post().urlPath())
    }

    @Test
    fun withoutSignerTheCallersParamsGoOnTheWire() {
        reply("""{"code":200,"message":"ok","data":null}""")
        var raw: String? = null
        // The null value under skip must be left out of the body. nullHttpCallback is passed by
        // name.
        post("/error").addParams(mapOf("error" to "boom", "skip" to null)).asyncJsonString(nullHttpCallback = true) {
            successRaw { raw = it }
        }
        awaitMain { raw != null }
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        // Only error remains. No signer is set, so the body carries the caller's non-null params
        // as given.
        assertEquals(mapOf("error" to "boom"), form(request.body.readUtf8()))
    }

    @Test
    fun loadingShowsWhileTheRequestRunsAndBackCancelsIt() {
        // NO_RESPONSE leaves the request hanging, so the loading dialog stays up until it is
        // cancelled.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        // The loader layout and message are set on the singleton before the call that shows the
        // dialog, and the assert below reads that message from fuel_loading_msg.
        FuelHelper.instance.withLoadingLayoutId(R.layout.lk_july_loader_layout)
            .withRequestWaitingMsgId(android.R.string.ok)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var cancelled = false
        var other = ""
        // Passing the activity is what makes this call show the loading dialog.
        post("/pay").asyncJsonString(activity) {
            successRaw { other += "raw" }
            failure { other += "failure" }
            cancel { cancelled = true }
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(android.R.string.ok), dialog.findViewById<TextView>(R.id.fuel_loading_msg).text.toString())
        // Waits until the request has reached the server, so the cancel below interrupts a live
        // request.
        server.takeRequest(5, TimeUnit.SECONDS)
        // Cancelling the dialog must reach the cancel callback and dismiss the dialog, with
        // neither successRaw nor failure running.
        dialog.cancel()
        awaitMain { cancelled }
        assertFalse(dialog.isShowing)
        assertEquals("", other)
    }

    @Test
    fun uploadSendsTheFileAndTheSignedFieldsAsMultipart() {
        // A signer is set so the multipart body also carries the signed game and sign fields
        // beside the file.
        FuelHelper.instance.setGameParamDecrypt(RecordingDecrypt())
        reply("""{"code":200,"message":"ok","data":{"info":{"file_id":"1","file_name":"/uploads/1-a.png"}}}""")
        // Three bytes are enough, since the test checks the part headers and not the content.
        val file = File.createTempFile("shot", ".png").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 2, 3)) }
        var raw: String? = null
        "/imagesUpload".upload().file(file.path).asyncJsonString { resultCall ->
            resultCall.successRaw { raw = it }
        }
        awaitMain { raw != null }
        assertEquals("""{"info":{"file_id":"1","file_name":"/uploads/1-a.png"}}""", raw)
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/imagesUpload", request.path)
        assertTrue(request.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        val body = request.body.readUtf8()
        // The file part is named file and keeps the temp file's own name.
        assertTrue(body.contains("name=\"file\"; filename=\"${file.name}\""))
        assertTrue(body.contains("name=\"game\""))
        assertTrue(body.contains("name=\"sign\""))
    }
}
