/*
 * Returns the player from a boss fight to the location saved in the BOSS_TELEPORT_WORLD_X, Y and Z
 * stat targets, which PlayerTeleportToBossEffect writes. applyNoTile calls the static
 * teleportBackFromBoss and runs the subclass hook only when that call returns true.
 * teleportBackFromBoss ends the player's current action and reads the three saved values, refusing
 * if all of them are zero. It then clears them, moves the player, centres the screen on the tile,
 * sets the depth, notifies the update cycle and the active NPC updater, and refreshes the
 * highlight menu.
 */
package com.brararix.core.effect.character.teleport;

import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;

public abstract class PlayerTeleportFromBossBaseEffect extends TileEffectBase<NameOnlyTileEffectIniField>
        implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {
    /**
     * Subclasses pass their own class, so each effect is named after its concrete class's simple
     * name.
     */
    protected PlayerTeleportFromBossBaseEffect(final Class<? extends PlayerTeleportFromBossBaseEffect> classOfTile,
                                            final String guid) {
        super(classOfTile.getSimpleName(), guid, EffectPerformType.NO_TILE);
    }

    /**
     * Static, so it can run without an effect instance; it returns false and moves nothing when no
     * location was saved.
     */
    public static boolean teleportBackFromBoss(GameSession2<?> session) {
        final CharacterBase player = session.getItemState().getPlayerEntity();
        player.finishAction(session, true);

        final long teleportX = player.getStats().getTarget(CharacterStat.BOSS_TELEPORT_WORLD_X).getValue();
        final long teleportY = player.getStats().getTarget(CharacterStat.BOSS_TELEPORT_WORLD_Y).getValue();
        final long teleportZ = player.getStats().getTarget(CharacterStat.BOSS_TELEPORT_WORLD_Z).getValue();

        // All zeros counts as unset, so a saved location of exactly (0,0) at depth 0 is refused.
        boolean ready = teleportX != 0 || teleportY != 0 || teleportZ != 0;

        if (!ready) {
            Log2.error("Can't teleport player back - boss teleport values not set!");
            return false;
        }

        // The targets are cleared before the move, so a second call finds all zeros and returns
        // false.
        player.getStats().putTarget(new RangedValue(CharacterStat.BOSS_TELEPORT_WORLD_X, 0, 0, 0, 0));
        player.getStats().putTarget(new RangedValue(CharacterStat.BOSS_TELEPORT_WORLD_Y, 0, 0, 0, 0));
        player.getStats().putTarget(new RangedValue(CharacterStat.BOSS_TELEPORT_WORLD_Z, 0, 0, 0, 0));

        final Tile backFromBossLoc = Tile.of(teleportX, teleportY);

        Log2.info("Teleporting player back from boss to " + teleportX + "x" + teleportY + " @ " + teleportZ + " (actual tile: " + backFromBossLoc + ")");

        final Tile previousLoc = player.getLocation();
        // The previous location and depth are read before the setters so that onPlayerMoved gets
        // the pre-move values.
        final long previousZ = player.getCreatedAt();
        player.setLocation(backFromBossLoc);
        player.setCreatedAt(teleportZ);

        // Middle of the destination tile
        double playerRealX = teleportX * 1.0F + 0.5F;
        double playerRealY = teleportY * 1.0F + 0.5F;

        // Screen controls
        session.getGlobalStore().stopPanning();
        session.getGlobalStore().setPositionXY(playerRealX, playerRealY);
        session.getGlobalStore().setPositionXY(playerRealX, playerRealY);
        session.getGlobalStore().setDepth(teleportZ);

        // Active NPCs are updated after the movement notification, once the player's new position
        // and depth are in place.
        session.getUpdateCycle().onPlayerMoved(previousLoc, backFromBossLoc, previousZ, teleportZ);
        session.getUpdateCycle().getNpcUpdater().updateActiveNpcs(session);

        session.getChatState().getHighlightMenu().refresh(session, false);

        return true;
    }

    @Override
    public void applyNoTile(GameSession2<?> session) {
        if (!teleportBackFromBoss(session)) {
            return;
        }

        onBossTeleportedBack(session);
    }

    /**
     * Runs only after a successful return; the parameter is the same session passed to
     * applyNoTile.
     */
    protected abstract void onBossTeleportedBack(GameSession2<?> update);
}
