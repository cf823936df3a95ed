/*
 * Validator that fails only when the value is null. It then reports "'<field>' required" to the
 * errors collector and returns false. Empty strings and all other non-null values pass.
 */
package com.welrador.dejapay;

public class RequiredValidator
  extends Validator
{
  public final String fieldName;
  
  public RequiredValidator(String fieldName)
  {
    this.fieldName = fieldName;
  }
  
  @Override
  public final boolean validate(ValidationErrors errors, Object value)
  {
    if (value == null)
    {
      errors.report("'%s' required", this.fieldName);
      return false;
    }
    return true;
  }
}
