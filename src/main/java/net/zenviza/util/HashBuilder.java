/*
 * Builds a hash in the 17 and 37 style: it starts at 17, and each append multiplies the running
 * value by 37 and adds the element hash, with int overflow wrapping. Example:
 * create().appendInt(5).getHash() is 17*37+5 = 634.
 */
package net.zenviza.util;

import java.util.Arrays;

public final class HashBuilder {

	private int hash;

	private HashBuilder() {
		this(17);
	}

	private HashBuilder(int hash) {
		this.hash = hash;
	}

	public static HashBuilder create() {
		return new HashBuilder();
	}

	public HashBuilder appendObjects(Object... components) {
		// deepHashCode covers the whole varargs array, so nested arrays hash by content.
		int elementHash = Arrays.deepHashCode(components);
		return appendInt(elementHash);
	}

	public HashBuilder appendInt(int elementHash) {
		hash = hash * 37 + elementHash;
		return this;
	}

	public int getHash() {
		return hash;
	}
}
