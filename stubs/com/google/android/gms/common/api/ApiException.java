// Stand-in for Play services' ApiException (part of the sign-in services, not rebuilt here): the failure of a sign-in Task.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Built from a message here; Play services builds one from a Status.
     */
    public ApiException(String message) {
        super(message);
    }
}
