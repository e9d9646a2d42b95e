/*
 * Tests the chat rules through their real classes: DecisionEngine's filtering of video and advisor
 * pushes, PushRequestMapper's turn from a coach reply into a push request, and BffSseClient's
 * handling of error events and broken streams. The engine keeps counts per session id, so the
 * order of calls within a test matters: each evaluate can depend on the pushes that came before.
 * The stream tests point the client at the test backend, or at a throwaway local HttpServer, and
 * wait until the error callback has run.
 */
package com.telravio.deepattract.data.cloud

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.telravio.deepattract.app.ServerException
import com.telravio.deepattract.data.cloud.decision.DecisionEngine
import com.telravio.deepattract.data.cloud.model.AgentMeta
import com.telravio.deepattract.data.cloud.model.AgentResponse
import com.telravio.deepattract.data.cloud.model.PushEvent
import com.telravio.deepattract.data.cloud.model.PushIntent
import com.telravio.deepattract.data.cloud.model.PushUrgeScores
import com.telravio.deepattract.data.cloud.orchestration.PushRequestMapper
import com.telravio.deepattract.data.cloud.model.PushResponse
import com.telravio.deepattract.data.cloud.model.TurnStreamRequest
import com.telravio.deepattract.data.cloud.network.BffSseClient
import com.telravio.deepattract.data.network.BASE_URL_PROPERTY
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.onDisk
import com.telravio.deepattract.testing.waitUntil
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the coach chat rests on: the push filter and the stream's error ends. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = afterFirstRun()

    /**
     * Builds a video_push event. For example, video("b", acceptance = 0.5f) gives
     * {"video_id":"b","title":"tb","trigger":"auto","acceptance":0.5}. A null acceptance leaves
     * the field out entirely.
     */
    private fun video(id: String, trigger: String = "auto", acceptance: Float? = 0.9f) =
        PushEvent("video_push", JsonParser.parseString("""{"video_id":"$id","title":"t$id","trigger":"$trigger"${acceptance?.let { ",\"acceptance\":$it" } ?: ""}}""").asJsonObject)

    @Test
    fun videosNeedEnoughTurnsAndAcceptanceUnlessActiveAndCoolDownAfterAPush() {
        val engine = DecisionEngine(app)
        // a is automatic at 0.9, b is automatic at 0.5, and c is active.
        val push = PushResponse(pushEvents = listOf(video("a"), video("b", acceptance = 0.5f), video("c", trigger = "active")))
        // One user message is below the two that automatic pushes need; an active push passes.
        onDisk { engine.onUserMessage("s1") }
        assertEquals(listOf("c"), onDisk { engine.evaluate(push, "s1") }.videos.map { it.videoId })
        onDisk { engine.onUserMessage("s2"); engine.onUserMessage("s2") }
        // With two messages in s2, a passes but b does not, so 0.5 falls short of the acceptance
        // the engine requires. The message count of s1 does not count for s2.
        assertEquals(listOf("a", "c"), onDisk { engine.evaluate(push, "s2") }.videos.map { it.videoId })
        // Within the cooldown after that push only the active one passes again; an explicit ask passes all.
        assertEquals(listOf("c"), onDisk { engine.evaluate(push, "s2") }.videos.map { it.videoId })
        assertEquals(listOf("a", "b", "c"), onDisk { engine.evaluate(push, "s2", userMessage = "给我推荐视频") }.videos.map { it.videoId })
    }

    @Test
    fun advisorCardsStopAtTheSessionCap() {
        val engine = DecisionEngine(app)
        // A cooldown of 0 leaves only the cap of 2, so the first two evaluates in s3 return the
        // card and the third returns none.
        val push = PushResponse(pushEvents = listOf(PushEvent("advisor_push", JsonParser.parseString("""{"title":"找导师"}""").asJsonObject)),
            decisionConfig = com.telravio.deepattract.data.cloud.model.DecisionConfig(advisorPushCooldownMs = 0, advisorSessionPushCap = 2))
        assertEquals("找导师", onDisk { engine.evaluate(push, "s3") }.advisor?.title)
        assertEquals("找导师", onDisk { engine.evaluate(push, "s3") }.advisor?.title)
        assertNull(onDisk { engine.evaluate(push, "s3") }.advisor)
    }

    @Test
    fun theCoachReplyIsMappedToAPushRequest() {
        // Builds a reply with video and advisor urge scores; when need is given, it also carries a
        // push intent with that content need.
        fun reply(video: Float = 0f, advisor: Float = 0f, need: String? = null) =
            AgentResponse(meta = AgentMeta(pushUrgeScores = PushUrgeScores(video, advisor), pushIntent = need?.let { PushIntent(contentNeed = it) }))
        // Urge scores in percent are scaled down, past 100 they are capped, and with none the default holds.
        assertEquals(0.85f, PushRequestMapper.build("", "s", "在吗", 0, reply(video = 85f, advisor = 40f)).urge)
        assertEquals(1f, PushRequestMapper.build("", "s", "在吗", 0, reply(video = 300f)).urge)
        assertEquals(0.7f, PushRequestMapper.build("", "s", "在吗", 0, AgentResponse()).urge)
        // An explicit ask is active; a topic and a verb anywhere in the message also ask for videos.
        val asked = PushRequestMapper.build("", "s", "想学点干货", 1, reply(need = "advisor"))
        // Although the explicit ask is for content, the reply's advisor need makes the resource
        // advisor, with proxy_chat interaction.
        assertEquals(listOf("active", "advisor", "proxy_chat"), listOf(asked.triggerMode, asked.resourceType, asked.interactionMode))
        val advisor = PushRequestMapper.build("", "s", "能找真人导师吗", 2, reply())
        // A request for a human mentor gets the mentor interaction, even though the reply carries
        // no intent.
        assertEquals(listOf("active", "advisor", "mentor"), listOf(advisor.triggerMode, advisor.resourceType, advisor.interactionMode))
        val plain = PushRequestMapper.build("", "s", "她不回我", 0, reply(need = "none"))
        // With a plain message and a need of none, everything stays at auto, video and auto.
        assertEquals(listOf("auto", "video", "auto"), listOf(plain.triggerMode, plain.resourceType, plain.interactionMode))
    }

    @Test
    fun anErrorEventEndsTheTurnWithItsMessage() {
        var error: Throwable? = null
        // An empty message makes the stream end with an error event, and that event's text becomes
        // the Throwable's message.
        BffSseClient.streamTurn(TurnStreamRequest(userId = "u1", message = ""), onThoughtChunk = {}, onChunk = {}, onDone = {}, onError = { error = it })
        // The result comes only through callbacks, so the test polls until onError has run.
        waitUntil { error != null }
        assertEquals("消息不能为空", error!!.message)
    }

    @Test
    fun aStreamThatClosesWithoutDoneOrBreaksOffIsAnError() {
        var requests = 0
        // Port 0 lets the system pick a free port, which is read back through
        // dropping.address.port.
        val dropping = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.responseHeaders.set("Content-Type", "text/event-stream")
                // The first stream closes cleanly without done; the second promises more than it sends.
                exchange.sendResponseHeaders(200, if (requests++ == 0) 0 else 4096)
                exchange.responseBody.write("event: chunk\ndata: {\"text\":\"先别急\"}\n\n".toByteArray())
                exchange.responseBody.flush()
                exchange.close()
            }
            start()
        }
        val base = System.getProperty(BASE_URL_PROPERTY)
        // Points streamTurn at the local server. The finally block puts the old value back so that
        // later tests reach TestBackend again.
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${dropping.address.port}/v2/prod-api/")
        try {
            repeat(2) {
                var text = ""
                var error: Throwable? = null
                var done = false
                BffSseClient.streamTurn(TurnStreamRequest(userId = "u1", message = "在吗"), onThoughtChunk = {}, onChunk = { text += it }, onDone = { done = true }, onError = { error = it })
                waitUntil { error != null }
                // In both runs the chunk that did arrive is kept, and onDone is never called.
                assertEquals("先别急", text)
                assertEquals(false, done)
                // A clean close without done gets the app's interrupted-connection message; the
                // cut-off body must not be reported as a ServerException.
                if (it == 0) assertEquals("连接已中断，请重试", error!!.message) else assertTrue(error !is ServerException)
            }
        } finally {
            System.setProperty(BASE_URL_PROPERTY, base)
            dropping.stop(0)
        }
    }
}
