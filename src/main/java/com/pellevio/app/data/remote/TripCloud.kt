/*
 * The app's client of the trip-sharing cloud (graph.cloud): it publishes a journey's meta, live
 * state and events by access key, reads them back for followers, carries follow requests and their
 * approval, tells the server time, fetches the verified report and listens to the realtime nudges.
 * A blank base URL is local mode: nothing is available and every call fails.
 */
package com.pellevio.app.data.remote

import com.pellevio.app.data.EventCodec
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Every call is a suspend call that runs on OkHttp's threads and is cancelled with its coroutine.
 * Unless its KDoc says otherwise, a call throws [IOException] when the cloud is not configured,
 * cannot be reached or answers with an error, and gives null where the server knows no such
 * journey or request. Every request carries the [anonKey] as `apikey` and as bearer token.
 */
class TripCloud(val baseUrl: String, val anonKey: String) {
    val json: MediaType = "application/json; charset=utf-8".toMediaType()
    val client: OkHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).build()
    val isAvailable: Boolean = baseUrl.isNotBlank()
    val liveNudge = LiveNudge()

    /** How a follow request stands: status "pending", "approved" (with [accessKey]) or "denied". */
    data class FollowStatus(val status: String, val accessKey: String?)

    /** The realtime side: the broadcasts NudgeBroadcast sends on topic `koode:<channel>`. */
    inner class LiveNudge {
        /**
         * Emits once for each broadcast on the channel made while it is collected, by long polls
         * of the server; a failed poll is retried after 5 s. It never ends by itself.
         */
        fun nudges(channel: String): Flow<Unit> = flow {
            var seen = -1L
            while (true) {
                val seq = try {
                    val url = url("realtime", "v1", "wait").addQueryParameter("topic", "koode:$channel")
                        .addQueryParameter("after", "$seen").build()
                    (obj("GET", url)?.get("seq") as? Number)?.toLong()
                } catch (e: IOException) { null }
                if (seq == null) { delay(5_000); continue }
                if (seen >= 0 && seq > seen) emit(Unit)
                seen = seq
            }
        }
    }

    /**
     * Creates or replaces the journey's meta. [code] (the trip's 8-digit tripId) and [passcode]
     * (its 6-digit secret) let followers find the journey by [join] and [requestFollow].
     */
    suspend fun publishMeta(accessKey: String, code: String, passcode: String, meta: Map<String, Any?>) {
        obj("PUT", journey(accessKey, "meta"), mapOf("code" to code, "passcode" to passcode, "meta" to meta))
    }

    /** Replaces the journey's live state; the server stamps it with `serverUpdatedAt`. */
    suspend fun pushState(accessKey: String, state: Map<String, Any?>) {
        obj("PUT", journey(accessKey, "state"), state)
    }

    /**
     * Appends events (maps with at least "eventId", "type" and "eventTimeMs"); an eventId the
     * server already holds is skipped. Returns how many were new.
     */
    suspend fun appendEvents(accessKey: String, events: List<Map<String, Any?>>): Int =
        (obj("POST", journey(accessKey, "events"), mapOf("events" to events))?.get("added") as? Number)?.toInt() ?: 0

    /** The journey's meta, with "expiresAt" (ms or null) added; null when there is none. */
    suspend fun meta(accessKey: String): Map<String, Any?>? = obj("GET", journey(accessKey, "meta"))

    /** The journey's last live state; null when none was pushed. */
    suspend fun state(accessKey: String): Map<String, Any?>? = obj("GET", journey(accessKey, "state"))

    /** The journey's events, oldest first; null when the journey is unknown. */
    @Suppress("UNCHECKED_CAST")
    suspend fun events(accessKey: String): List<Map<String, Any?>>? =
        obj("GET", journey(accessKey, "events"))?.get("events") as? List<Map<String, Any?>>

    /** The server's clock, epoch ms. */
    suspend fun serverTimeMs(): Long =
        (obj("GET", url("v1", "time").build())?.get("now") as? Number)?.toLong() ?: throw IOException("no server time")

    /** Sets when the journey expires, epoch ms. */
    suspend fun setExpiry(accessKey: String, ms: Long) {
        obj("PUT", journey(accessKey, "expiry"), mapOf("expiresAt" to ms))
    }

    /**
     * Follows at once with the passcode: the access key, or null when no journey has this code
     * and passcode. The viewer is listed among the journey's approved [followRequests].
     */
    suspend fun join(code: String, passcode: String, viewerName: String): String? =
        obj("POST", url("v1", "join").build(), mapOf("code" to code, "passcode" to passcode, "name" to viewerName))
            ?.get("accessKey") as? String

    /** Asks the owner of the journey with [code] to let [viewerName] follow: the request's token, or null for an unknown code. */
    suspend fun requestFollow(code: String, viewerName: String): String? =
        obj("POST", url("v1", "requests").build(), mapOf("code" to code, "name" to viewerName))?.get("token") as? String

    /** Where the request stands; null when it is unknown or was cancelled. */
    suspend fun requestStatus(token: String): FollowStatus? =
        obj("GET", url("v1", "requests", token).build())?.let { FollowStatus(it["status"] as String, it["accessKey"] as? String) }

    /** Withdraws the request. */
    suspend fun cancelRequest(token: String) {
        obj("DELETE", url("v1", "requests", token).build())
    }

    /** The journey's follow requests, each a map of "token", "name" and "status" (as in [FollowStatus]). */
    @Suppress("UNCHECKED_CAST")
    suspend fun followRequests(accessKey: String): List<Map<String, Any>> =
        obj("GET", journey(accessKey, "requests"))?.get("requests") as? List<Map<String, Any>> ?: emptyList()

    /** Approves or denies (also: removes) a follower; false when the journey has no such request. */
    suspend fun setApproval(accessKey: String, token: String, approved: Boolean): Boolean =
        obj("PUT", url("v1", "journeys", accessKey, "requests", token).build(), mapOf("approved" to approved)) != null

    /** Where the journey's verified report can be downloaded; null when there is none or on any failure. */
    suspend fun reportDownloadUrl(accessKey: String): String? =
        runCatching { obj("GET", journey(accessKey, "report"))?.get("url") as? String }.getOrNull()

    /** Saves what [url] answers into [dest]; false on any failure. */
    suspend fun download(url: String, dest: File): Boolean = runCatching {
        send("GET", url.toHttpUrl(), null) { r ->
            r.isSuccessful && r.body != null && dest.outputStream().use { r.body!!.byteStream().copyTo(it); true }
        }
    }.getOrDefault(false)

    private fun url(vararg segments: String): HttpUrl.Builder {
        if (!isAvailable) throw IOException("local mode: no cloud configured")
        return baseUrl.toHttpUrl().newBuilder().apply { segments.forEach { addPathSegment(it) } }
    }

    private fun journey(accessKey: String, part: String) = url("v1", "journeys", accessKey, part).build()

    /** The answer's JSON object as a map, null on 404; other error answers throw. */
    private suspend fun obj(method: String, url: HttpUrl, body: Map<String, Any?>? = null): Map<String, Any?>? =
        send(method, url, body?.let { JSONObject(it).toString() }) { r ->
            when {
                r.code == 404 -> null
                !r.isSuccessful -> throw IOException("HTTP ${r.code} from ${url.encodedPath}")
                else -> EventCodec.payloadFromJson(r.body?.string())
            }
        }

    private suspend fun <T> send(method: String, url: HttpUrl, body: String?, read: (Response) -> T): T {
        val req = Request.Builder().url(url).addHeader("apikey", anonKey).addHeader("Authorization", "Bearer $anonKey")
            .method(method, body?.toRequestBody(json)).build()
        return suspendCancellableCoroutine { cont ->
            val call = client.newCall(req)
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
                override fun onResponse(call: Call, response: Response) = cont.resumeWith(runCatching { response.use(read) })
            })
        }
    }
}
