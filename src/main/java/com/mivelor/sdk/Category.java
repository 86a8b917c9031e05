/*
 * Holds a URL category's number, name and description, all final and set only by the constructor;
 * the class is Serializable and offers only getters.
 */
package com.mivelor.sdk;

import java.io.Serializable;

/**
 * A URL category: its number, name and description.
 */
public class Category implements Serializable {

	private final int category;
	private final String name;
	private final String description;

	public Category(int category, String name, String description) {
		this.category = category;
		this.name = name;
		this.description = description;
	}

	public int getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
