/*
 * Mutable parental-control profile filled through setters, with children and URL rules appended to
 * two final lists in call order.
 */
package com.mivelor.sdk.model;

import java.util.ArrayList;

/**
 * A parental-control profile: its blocked categories, name, limits, children and URL rules.
 */
public class FamilyProfile {

	private int[] categoryIds;
	private String name;
	private int childLimit;
	private int ruleLimit;
	/**
	 * addChild and addRule append without checking childLimit or ruleLimit and keep duplicates, so
	 * the limits are stored values only.
	 */
	private final ArrayList<FamilyChild> children = new ArrayList<FamilyChild>();
	private final ArrayList<UrlRule> rules = new ArrayList<UrlRule>();

	public void setCategoryIds(int[] categoryIds) {
		this.categoryIds = categoryIds;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChildLimit(int childLimit) {
		this.childLimit = childLimit;
	}

	public void setRuleLimit(int ruleLimit) {
		this.ruleLimit = ruleLimit;
	}

	public void addChild(FamilyChild child) {
		children.add(child);
	}

	public void addRule(UrlRule rule) {
		rules.add(rule);
	}
}
