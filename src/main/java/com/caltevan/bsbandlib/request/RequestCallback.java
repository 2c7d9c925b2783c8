package com.caltevan.bsbandlib.request;

/**
 * Outcome of a NetworkRequest. Error codes: 1001 status not 200, 1002 socket timeout, 1003 connect
 * timeout, 1004 host unreachable, 1005 protocol error, 2001 I/O error, 2002 bad JSON.
 */
public interface RequestCallback {
    void onRequestFinished(NetworkRequest request);

    void onRequestOccurError(int errCode);
}
