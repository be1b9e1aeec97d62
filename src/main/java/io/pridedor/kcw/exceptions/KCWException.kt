/*
 * Exception that carries only a message, with no cause attached.
 */
package io.pridedor.kcw.exceptions

class KCWException(message: String) : Exception(message)
