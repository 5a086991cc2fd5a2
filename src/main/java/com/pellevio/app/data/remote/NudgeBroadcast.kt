/*
 * Sends one message to the realtime broadcast HTTP endpoint, so subscribers of the channel's topic
 * receive a fix event stamped with the send time.
 */
package com.pellevio.app.data.remote

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Broadcasts a "fix" event on the channel's realtime topic; any failure is
 * returned as a failed [Result].
 */
internal class NudgeBroadcast(
    private val cloud: TripCloud,
    private val channel: String,
) {
    suspend fun run(): Result<Unit> = runCatching {
        // The topic is the channel name behind a fixed prefix, and the payload carries only the
        // current epoch milliseconds.
        val msg = JSONObject().put("topic", "koode:$channel").put("event", "fix")
            .put("payload", JSONObject().put("at", System.currentTimeMillis())).put("private", false)
        // The endpoint takes a batch, so the single message is wrapped in a messages array.
        val body = JSONObject().put("messages", JSONArray().put(msg)).toString()
        val req = Request.Builder().url("${cloud.baseUrl}/realtime/v1/api/broadcast")
            .addHeader("apikey", cloud.anonKey).addHeader("Authorization", "Bearer ${cloud.anonKey}")
            .post(body.toRequestBody(cloud.json)).build()
        // execute() runs synchronously, and closing the response releases the connection. A refused
        // broadcast fails the result.
        cloud.client.newCall(req).execute().use { if (!it.isSuccessful) throw IOException("HTTP ${it.code} from broadcast") }
    }
}
