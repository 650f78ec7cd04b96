// Stand-in for the network kit's RequestCallback: the answer to a request, the response body on
// success or a ServerError on failure.
package com.s1.lib.internal;

public interface RequestCallback {
    void onSuccess(Object result);

    void onFail(ServerError error);
}
