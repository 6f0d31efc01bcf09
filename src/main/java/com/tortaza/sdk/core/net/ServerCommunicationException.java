/*
 * A checked exception that reports a failure talking to the ad server as a numeric error code plus
 * a sub code, with an optional cause. Every constructor chains to the three-argument one,
 * defaulting subCode to 0 and cause to null.
 */
package com.tortaza.sdk.core.net;

/**
 * Exception that abstract HttpClient, DNS or Json problems.
 */
public class ServerCommunicationException extends Exception {

    private static final long serialVersionUID = -6673653423640195240L;

    /**
     * Codes 0 to 7 name the failure categories. ERROR_CODE_UNKNOWN uses Integer.MAX_VALUE so it
     * cannot collide with them.
     */
    public static final int ERROR_CODE_INTERNET = 0;
    public static final int ERROR_CODE_UNSUPPORTED_ENCODING = 1;
    public static final int ERROR_CODE_HTTP_PROTOCOL_ERROR = 2;
    public static final int ERROR_CODE_NETWORK_TIMEOUT = 3;
    public static final int ERROR_CODE_JSON_PARSE = 4;
    public static final int ERROR_CODE_AD_SDK = 5;
    public static final int ERROR_CODE_INCORRECT_MESSAGE_FORMAT = 6;
    public static final int ERROR_CODE_MISSING_LIB = 7;
    public static final int ERROR_CODE_UNKNOWN = Integer.MAX_VALUE;

    /**
     * Equals the HTTP status code 204, No Content.
     */
    public static final int ERROR_NO_CONTENT = 204;

    private final int errorCode;
    private final int subCode;

    public ServerCommunicationException(int errorCode) {
        this(errorCode, null);
    }

    public ServerCommunicationException(int errorCode, Throwable cause) {
        this(errorCode, 0, cause);
    }

    public ServerCommunicationException(int errorCode, int subCode) {
        this(errorCode, subCode, null);
    }

    public ServerCommunicationException(int errorCode, int subCode, Throwable cause) {
        // With a non-null cause, Exception(Throwable) sets the message to cause.toString(); with
        // null, the message is null.
        super(cause);
        this.errorCode = errorCode;
        this.subCode = subCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubCode() {
        return subCode;
    }

}
