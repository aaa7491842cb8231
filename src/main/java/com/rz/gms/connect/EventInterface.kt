package com.rz.gms.connect

/**
 * A listener of one socket event; the tag groups listeners for removal.
 */
abstract class EventInterface(val tag: String) {
    abstract fun invoke(vararg obj: Any?)
}
