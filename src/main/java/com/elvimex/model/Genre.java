/*
 * Holds a genre's id and name, both as public text.
 */
package com.elvimex.model;

public final class Genre
{
	public String id;
	public String name;
	public Genre(String anId, String aName) {
		id = anId;
		name = aName;
	}
}
