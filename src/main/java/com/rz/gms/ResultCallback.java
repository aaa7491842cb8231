/*
 * Success half of a result callback; failures arrive through the inherited onFailure.
 */
package com.rz.gms;

import com.rz.gms.callback.ResultCallbackFail;

public interface ResultCallback<T> extends ResultCallbackFail {
    void onSuccess(T t);
}
