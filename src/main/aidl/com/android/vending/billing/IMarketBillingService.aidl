package com.android.vending.billing;

import android.os.Bundle;

// Google Play's in-app billing service, version 2.
interface IMarketBillingService {
    Bundle sendBillingRequest(in Bundle bundle);
}
