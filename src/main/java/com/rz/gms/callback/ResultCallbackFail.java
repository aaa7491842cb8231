/*
 * Failure half of a result callback; ResultCallback extends it with onSuccess.
 */
package com.rz.gms.callback;

import com.rz.gms.ErrorInfo;

public interface ResultCallbackFail {
    void onFailure(ErrorInfo errorInfo);
}
