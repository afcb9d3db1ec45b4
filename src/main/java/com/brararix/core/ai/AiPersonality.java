package com.brararix.core.ai;

import npc.ScriptedNpc;
import app.game.session.GameSession2;

/**
 * Strategy that picks which AiFocus an NPC pursues.
 */
public interface AiPersonality {
    String getLabel();

    /**
     * Chooses the AiFocus for the NPC.
     *
     * @param session The active game session
     * @param npc The NPC to evaluate
     * @return The AI focus to be assigned to the NPC
     */
    AiFocus chooseFocus(GameSession2<?> session, ScriptedNpc npc);
}
