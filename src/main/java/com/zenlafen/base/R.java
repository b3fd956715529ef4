package com.zenlafen.base;

public final class R {
	private R() {
	}

}
