// Stands in for the Play billing helper's IabException (not a served library): a failed billing call.
package com.android.vending.billing;

public class IabException extends Exception {
    private static final long serialVersionUID = 1L;
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResult getResult() {
        return result;
    }
}
