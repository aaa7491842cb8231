package com.rz.gms.channel

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback

/**
 * Runs someThingToDo whether the leave succeeds or fails.
 */
abstract class ReleaseCallback : ResultCallback<Void> {
    abstract fun someThingToDo()

    override fun onSuccess(t: Void?) = someThingToDo()

    override fun onFailure(errorInfo: ErrorInfo) = someThingToDo()
}
