package com.norbetro.ydblesdk.otaDfu.internal.manifest;

public class ManifestFile {
	private Manifest manifest;

	public Manifest getManifest() { return manifest; }
}
