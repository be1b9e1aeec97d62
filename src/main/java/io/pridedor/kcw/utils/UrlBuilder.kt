package io.pridedor.kcw.utils

object UrlBuilder {
    /** Joins [baseUrl] and [path] with exactly one `/` between them. */
    fun buildUrl(baseUrl: String, path: String): String =
        baseUrl.trimEnd('/') + "/" + path.trimStart('/')
}
