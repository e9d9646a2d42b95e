/*
 * IOException subtype that carries only a message, so IOException handlers also catch it.
 */
package com.telravio.deepattract.lovecoach.network

import java.io.IOException

class StreamTurnException(message: String) : IOException(message)
