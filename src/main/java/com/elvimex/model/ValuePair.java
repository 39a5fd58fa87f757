/*
 * Pairs one string key with one string value in public mutable fields.
 */
package com.elvimex.model;

public final class ValuePair
{
	public String key;
	public String value;
	public ValuePair(String aKey, String aValue) {
		this.key = aKey;
		this.value = aValue;
	}
}
