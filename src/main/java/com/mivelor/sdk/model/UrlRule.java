package com.mivelor.sdk.model;

/**
 * A URL rule of a family profile: the pattern it matches, its categories and what to do.
 */
public class UrlRule {

	private final int[] categoryIds;
	private final byte type;
	private final byte action;
	private final String pattern;
	private final String substitution;
	private final int flags;

	public UrlRule(int[] categoryIds, byte type, byte action, String pattern, String substitution, int flags) {
		this.categoryIds = categoryIds;
		this.type = type;
		this.action = action;
		this.pattern = pattern;
		this.substitution = substitution;
		this.flags = flags;
	}
}
