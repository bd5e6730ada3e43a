package com.aldatix.snmobilehodai.internal;

import com.aldatix.snmobilehodai.internal.IAuthCallback;

// The store app's authorization service.
interface IAuthService {
    void authWithOpenLog(String packageName, boolean showError, IAuthCallback callback);
}
