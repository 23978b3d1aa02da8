/*
 * Empty class with no fields or methods, so instances hold no data.
 */
package com.valtetro.ydservice.model.ble;

public class CommandDataInfo {
}
