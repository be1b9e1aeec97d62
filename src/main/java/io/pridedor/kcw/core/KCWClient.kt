/*
 * Contract for uploading bytes to a path and downloading image bytes by URL.
 */
package io.pridedor.kcw.core

interface KCWClient {
    suspend fun uploadFile(
        path: String,
        byteArray: ByteArray,
        contentType: String,
        headers: Map<String, String>
    ): String

    suspend fun getImage(blobUrl: String): ByteArray
}
