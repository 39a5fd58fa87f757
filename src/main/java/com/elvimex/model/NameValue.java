package com.elvimex.model;

public final class NameValue
{
	public String name;
	public String value;
	public NameValue(String aName, String aValue) {
		name = aName;
		value = aValue;
	}
}
