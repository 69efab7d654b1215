package com.ralrelix.android.sdk;

public final class R {
	private R() {
	}
}
