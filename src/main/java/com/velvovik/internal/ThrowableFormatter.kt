package com.velvovik.internal

import java.util.Collections
import java.util.IdentityHashMap

internal object ThrowableFormatter {

    /**
     * Appends the throwable and its causes to [sb] on one line, e.g. `: java.io.IOException: Closed;
     * caused by java.net.SocketException: Reset`, and returns the whole text.
     */
    @JvmStatic
    fun format(e: Throwable, sb: StringBuilder): String {
        // The identity set stops the walk at a cause cycle, so each throwable is written once.
        val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        var current: Throwable? = e
        while (current != null && seen.add(current)) {
            if (current !== e) sb.append("; caused by ")
            sb.append(current.javaClass.name)
            val message = current.message
            if (!message.isNullOrEmpty()) {
                // Line breaks become spaces so the text stays on a single log line.
                sb.append(": ").append(message.replace('\n', ' ').replace('\r', ' '))
            }
            current = current.cause
        }
        return sb.toString()
    }
}

internal fun Throwable.toSingleLineString(sb: StringBuilder): String = ThrowableFormatter.format(this, sb)
