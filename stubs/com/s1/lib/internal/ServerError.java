// Stand-in for the network kit's ServerError: why a request failed, an HTTP status (or -1 when no
// answer came) and a message.
package com.s1.lib.internal;

public class ServerError {
    public final int errCode;
    public final String errMsg;

    public ServerError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
