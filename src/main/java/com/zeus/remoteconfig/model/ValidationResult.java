/*
 * Plain carrier for a validity flag and its message, set and read through public fields.
 */
package com.zeus.remoteconfig.model;

public class ValidationResult {

    public String message;

    public boolean valid;
}
