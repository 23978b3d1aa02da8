/*
 * Wraps one Manifest reference, exposed read-only through getManifest.
 */
package com.norbetro.ydblesdk.otaDfu.internal.manifest;

import no.nordicsemi.android.dfu.internal.manifest.Manifest;

public class ManifestFile {
	private Manifest manifest;

	public Manifest getManifest() { return manifest; }
}
