/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.valtetro.ydservice.model.lockModel;

public class LockUserdeviceinfo {
}
