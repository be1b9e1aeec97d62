/*
 * Runs the client against a local in-memory stub server to check uploads, downloads, their error
 * cases, JSON verbs, and that requests fail after close.
 */
package io.pridedor.kcw

import io.pridedor.kcw.core.KCWClientImpl
import io.pridedor.kcw.core.KCWConfig
import io.pridedor.kcw.exceptions.KCWException
import kotlinx.coroutines.runBlocking
import stubs.startStubServer
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFailsWith

class KCWClientImplTest {
    /**
     * Binding port 0 lets the OS pick a free port, which the base URL reads back.
     */
    private val server = startStubServer()
    private val base = "http://127.0.0.1:${server.address.port}"
    private val kcw = KCWClientImpl(KCWConfig("$base/"))

    @AfterTest
    fun stop() = server.stop(0)

    @Test
    fun uploadsAndDownloadsFiles() = runBlocking<Unit> {
        val bytes = byteArrayOf(1, 2, 3)
        val url = kcw.uploadFile("/img/a.png", bytes, "image/png", emptyMap())
        assertEquals("$base/img/a.png", url)
        assertContentEquals(bytes, kcw.getImage(url))
        // The stub answers 400 to an empty body, which must surface as KCWException.
        assertFailsWith<KCWException> { kcw.uploadFile("empty", ByteArray(0), "image/png", emptyMap()) }
        assertFails { kcw.uploadFile("bad", bytes, "png", emptyMap()) }
        assertFailsWith<KCWException> { kcw.getImage("$base/bad") }
    }

    @Test
    fun sendsAndDecodesJson() = runBlocking<Unit> {
        val url = "$base/records/1"
        // The stub replies to POST with the path's full URL as plain text, so the decoded String
        // equals url.
        assertEquals(url, kcw.post<Map<String, String>, String>(url, mapOf("name" to "a")))
        assertEquals(mapOf("name" to "a"), kcw.get<Map<String, String>>(url))
        kcw.put<Map<String, String>, String>(url, mapOf("name" to "b"))
        assertEquals(mapOf("name" to "b"), kcw.delete<Map<String, String>>(url))
        kcw.close()
        assertFails { kcw.get<Map<String, String>>(url) }
    }
}
