package com.valtetro.rnsdk;

/**
 * RnBundleManager does not implement this interface, and it declares no members.
 */
public interface IRnBundleManager {
}
