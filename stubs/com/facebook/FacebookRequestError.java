/*
 * Stand-in for the Facebook SDK's FacebookRequestError: the error that the Graph API answered.
 */
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final int subErrorCode;
    private final String errorMessage;
    private final String errorRecoveryMessage;

    public FacebookRequestError(int errorCode, int subErrorCode, String errorMessage, String errorRecoveryMessage) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
        this.errorRecoveryMessage = errorRecoveryMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorRecoveryMessage() {
        return errorRecoveryMessage;
    }
}
