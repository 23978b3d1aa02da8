/*
 * Declares a type with no fields or methods, and it does not implement Serializable.
 */
package com.valtetro.ydservice.model;

public class VoiceMember {
}
