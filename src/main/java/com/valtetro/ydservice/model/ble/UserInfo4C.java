/*
 * Declares an empty class; it has no fields, methods or declared interfaces.
 */
package com.valtetro.ydservice.model.ble;

public class UserInfo4C {
}
