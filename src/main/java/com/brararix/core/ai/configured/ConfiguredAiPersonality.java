/*
 * Picks an AI focus for a scripted NPC by testing an ordered list of rules against the game
 * session. The constructor copies the given rules, sorts them with PersonalityRule.ORDER and
 * freezes them. chooseFocus then walks that list and returns the focus of the first rule whose
 * condition matches, falling back to WAIT.
 */
package com.brararix.core.ai.configured;

import npc.ScriptedNpc;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.Filter;

import com.brararix.core.ai.AiFocus;
import com.brararix.core.ai.AiPersonality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ConfiguredAiPersonality implements AiPersonality {

	private final String identifier;
	private final String name;
	private final List<PersonalityRule> rules;

	/** Rules will be placed into priority order during constructor. */
	public ConfiguredAiPersonality(String identifier, String name, List<PersonalityRule> rules) {
		// A null or empty identifier is replaced with a random UUID string, so getIdentifier never
		// returns null or empty.
		this.identifier = identifier != null && !identifier.isEmpty() ? identifier : UUID.randomUUID().toString();
		this.name = name;
		final List<PersonalityRule> finalRules;
		if (rules == null || rules.isEmpty()) {
			finalRules = Collections.emptyList();
		} else {
			// Sorting a copy leaves the caller's list in its given order, and the unmodifiable
			// wrapper keeps the sorted order fixed afterwards.
			final List<PersonalityRule> ordered = new ArrayList<PersonalityRule>(rules);
			Collections.sort(ordered, PersonalityRule.ORDER);
			finalRules = Collections.unmodifiableList(ordered);
		}
		this.rules = finalRules;
	}

	public String getIdentifier() {
		return this.identifier;
	}
	
	@Override
	public String getLabel() {
		return this.name;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public AiFocus chooseFocus(GameSession2<?> gameSession, ScriptedNpc scriptedNpc) {
		final Tile pt = scriptedNpc.getLocation();
		// The NPC's creation value is what each condition receives as its turn argument.
		final long turn = scriptedNpc.getCreatedAt();

		for (int i = 0; i < this.rules.size(); i++) {
			final PersonalityRule rule = this.rules.get(i);
			final Filter condition = rule.getCondition();
			// Rules are tried in ORDER, so with priorities 2, 5 and 5 the priority-2 rule wins
			// whenever its condition matches.
			if (condition.matches(gameSession, pt, turn)) {
				return rule.getFocus();
			}
		}
		// If we didn't find a matching rule, return the default focus.
		return AiFocus.WAIT;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
