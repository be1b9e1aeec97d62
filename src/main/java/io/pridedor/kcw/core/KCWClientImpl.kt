/*
 * Wraps a shared Ktor HTTP client for a remote service configured by KCWConfig. Uploads send raw
 * bytes by PUT to a path resolved against config.baseUrl and return the response text. Image
 * downloads fetch an absolute URL as bytes. The generic get, post, put and delete helpers hand
 * typed decoding to the client's body(). All calls share one client, so close() must come last.
 */
package io.pridedor.kcw.core

import io.pridedor.kcw.exceptions.KCWException
import io.pridedor.kcw.http.getDefaultHttpClient
import io.pridedor.kcw.utils.UrlBuilder
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.isSuccess
import io.ktor.http.content.ByteArrayContent
import io.ktor.util.toByteArray
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class KCWClientImpl(private val config: KCWConfig) : KCWClient {
    /**
     * This stays public because public inline functions below read it, and Kotlin forbids them
     * from touching private members.
     */
    val client = getDefaultHttpClient()
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun uploadFile(
        path: String,
        byteArray: ByteArray,
        contentType: String,
        headers: Map<String, String>
    ): String {
        val response = client.put(UrlBuilder.buildUrl(config.baseUrl, path)) {
            headers.forEach { (k, v) -> header(k, v) }
            // ContentType.parse throws on a malformed contentType string while the request is
            // built, so nothing is sent.
            setBody(ByteArrayContent(byteArray, ContentType.parse(contentType)))
        }
        // Any non-2xx status becomes a KCWException that carries the status, instead of returning
        // an error body.
        if (!response.status.isSuccess()) {
            throw KCWException("Failed to upload file. Status: ${response.status}")
        }
        return response.bodyAsText()
    }

    override suspend fun getImage(blobUrl: String): ByteArray {
        // blobUrl is used as given and is not joined to config.baseUrl, so it must be absolute.
        val response = client.get(blobUrl) {
            accept(ContentType.Image.Any)
        }
        if (!response.status.isSuccess()) {
            throw KCWException("Failed to download image. Status: ${response.status}")
        }
        return response.bodyAsChannel().toByteArray()
    }

    suspend inline fun <reified T> get(url: String): T {
        val response = client.get(url)
        return response.body()
    }

    suspend inline fun <reified T, reified R> post(url: String, body: T): R {
        val response = client.post(url) {
            // The body is encoded with the default Json instance, not the json field above, and is
            // sent as a string.
            setBody(Json.encodeToString<T>(body))
        }
        return response.body()
    }

    suspend inline fun <reified T, reified R> put(url: String, body: T): R {
        val response = client.put(url) {
            setBody(Json.encodeToString<T>(body))
        }
        return response.body()
    }

    suspend inline fun <reified R> delete(url: String): R {
        val response = client.delete(url)
        return response.body()
    }

    fun close() {
        client.close()
    }
}
