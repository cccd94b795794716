// Stands in for the Play billing helper's IabResult (not a served library): the outcome of a billing call.
package com.android.vending.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message == null || message.trim().length() == 0
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
