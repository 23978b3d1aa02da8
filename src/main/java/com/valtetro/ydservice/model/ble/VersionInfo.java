/*
 * Empty class with no fields or methods; HardwareInfo holds a reference to it.
 */
package com.valtetro.ydservice.model.ble;

public class VersionInfo {
}
