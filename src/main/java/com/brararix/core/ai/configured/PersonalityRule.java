/*
 * Pairs a filter condition with the AI focus to use when it matches, plus a priority and name that
 * fix the rule's place in a personality's rule list.
 */
package com.brararix.core.ai.configured;

import app.query.filter.expr.Filter;

import com.brararix.core.ai.AiFocus;

import java.util.Comparator;

public class PersonalityRule {

	/**
	 * Sorts by ascending priority, then by name ignoring case; for example (1, "b"), (1, "A"), (0,
	 * "z") sort as z, A, b.
	 */
	public static final Comparator<PersonalityRule> ORDER = new Comparator<PersonalityRule>() {
		@Override
		public int compare(PersonalityRule o1, PersonalityRule o2) {
			if (o1.getPriority() == o2.getPriority()) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			} else if (o1.getPriority() < o2.getPriority()) {
				return -1;
			} else {
				return 1;
			}
		}
	};

	private final int priority;
	private final String name;
	private final Filter<?> condition;
	private final AiFocus focus;

	public PersonalityRule(int priority, String name, Filter<?> condition, AiFocus focus) {
		super();
		this.priority = priority;
		this.name = name;
		this.condition = condition;
		this.focus = focus;
	}

	public Filter<?> getCondition() { return this.condition; }

	public AiFocus getFocus() { return this.focus; }

	public String getName() { return this.name; }

	public int getPriority() { return this.priority; }

	@Override
	public String toString() {
		// A null focus leaves an empty suffix, giving for example "Name [3] ".
		return this.name + " [" + this.priority + "] " + (this.focus == null ? "" : this.focus.getLabel());
	}
}
