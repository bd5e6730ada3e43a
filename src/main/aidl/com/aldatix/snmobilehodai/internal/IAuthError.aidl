package com.aldatix.snmobilehodai.internal;

// The error the store app reports, for the error dialog.
interface IAuthError {
    String getTitle();
    String getMessage();
}
