/*
 * Holds the base URL of the server a client is configured with.
 */
package io.pridedor.kcw.core

data class KCWConfig(val baseUrl: String)
