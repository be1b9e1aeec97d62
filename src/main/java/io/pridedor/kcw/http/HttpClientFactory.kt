/*
 * Builds a Ktor client on the CIO engine that encodes and decodes bodies as JSON and marks every
 * request as JSON by default.
 */
package io.pridedor.kcw.http

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

fun getDefaultHttpClient(): HttpClient = HttpClient(CIO) {
    install(ContentNegotiation) {
        // Response fields with no matching property are skipped instead of failing decoding.
        json(Json { ignoreUnknownKeys = true })
    }
    defaultRequest {
        contentType(ContentType.Application.Json)
    }
}
