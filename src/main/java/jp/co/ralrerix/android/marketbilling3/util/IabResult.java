/*
 * Immutable pair of a response code and a message, which IabHelper builds for every outcome it
 * reports.
 */
package jp.co.ralrerix.android.marketbilling3.util;

/**
 * The outcome of an in-app billing operation: Play's response code (0 is success, negative codes
 * are the helper's own) and a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only 0 counts as success; Play codes such as 1 for a user cancel, and every negative helper
     * code, are failures.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
