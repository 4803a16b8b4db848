/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.valmeza.ocr.lib.exception;

public class OCREeception extends Exception {
    public OCREeception(String message) {
        super(message);
    }
}
