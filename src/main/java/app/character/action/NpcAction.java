/*
 * Kinds of action an NPC can carry in an ActionTask.
 */
package app.character.action;

public enum NpcAction {
    MOVE, ATTACK, RANGED_ATTACK, USE, HEAL, SLEEP, WAIT
}
