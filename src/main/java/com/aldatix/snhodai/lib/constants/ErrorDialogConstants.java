/*
 * Plain value sets with no fields or methods: BindErr adds ErrNoHodaiStore to the OK and
 * ErrUnknown that AuthErr also has.
 */
package com.aldatix.snhodai.lib.constants;

/**
 * Results of binding to and authorizing with the store app.
 */
public class ErrorDialogConstants {

    public enum BindErr {
        OK,
        ErrNoHodaiStore,
        ErrUnknown
    }

    public enum AuthErr {
        OK,
        ErrUnknown
    }
}
