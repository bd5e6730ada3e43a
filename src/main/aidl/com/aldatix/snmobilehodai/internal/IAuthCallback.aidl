package com.aldatix.snmobilehodai.internal;

import com.aldatix.snmobilehodai.internal.IAuthError;

// The store app's answer to an authorization.
interface IAuthCallback {
    void result(String result, String license, String signature, IAuthError authError);
}
