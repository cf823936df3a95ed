/*
 * Base for validators: accept admits every object by default, and subclasses implement validate.
 */
package com.welrador.dejapay;

public abstract class Validator {

    Validator(){}

    public boolean accept(ValidationErrors errors, Object object){
        return true;
    }
    public abstract boolean validate(ValidationErrors errors, Object object);
}
