/*
 * Stand-in for Google Play's in-app billing service, version 2 (IMarketBillingService), which a
 * phone has installed. It answers unpaid: every REQUEST_PURCHASE gets RESULT_USER_CANCELED. Only a
 * test's own call to setPaid(true) makes it answer RESULT_OK. Test sources only.
 */
package com.android.vending.billing;

import android.os.Bundle;

public class PlayBillingServiceV2 extends IMarketBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    private boolean mPaid = false;

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        if (!"REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))
                || request.getInt("API_VERSION") != 2) {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        } else {
            response.putInt("RESPONSE_CODE", mPaid ? RESULT_OK : RESULT_USER_CANCELED);
        }
        return response;
    }
}
