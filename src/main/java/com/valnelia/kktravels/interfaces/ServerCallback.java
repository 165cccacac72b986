/*
 * Two callbacks for a server call's result, one for success and one for failure.
 */
package com.valnelia.kktravels.interfaces;

public interface ServerCallback {
    void onSuccess(Object result);

    void onFailure(Object result);
}
