/*
 * Sends the player into a boss arena and records where they came from. applyNoTile picks a boss
 * definition either by using the player's BOSSES_LEVEL statistic as an index or by a configured
 * boss key. It then finds the decorator store at the boss position and chooses one of its player
 * spawn tiles with the world's game random. Before moving, it saves the current x, y and depth
 * into the BOSS_TELEPORT stat targets, which PlayerTeleportFromBossBaseEffect later reads and
 * clears. It then moves the player, centres the screen, sets the depth, notifies the updaters,
 * refreshes the highlight menu and runs the boss's follow-up effect if one is named.
 */
package com.brararix.core.effect.character.teleport;

import app.world.spawn.BossDefinition;
import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.geometry.Tile;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.stats.type.StatisticType;
import app.util2.ParseUtil;
import app.decorator.DecoratorStore;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class PlayerTeleportToBossEffect extends TileEffectBase<PlayerTeleportToBossEffectIniField>
        implements NoTileEffectDefinition<PlayerTeleportToBossEffectIniField> {
    /**
     * Null when the parameter is missing or empty.
     */
    private String specificBoss;
    /**
     * True both from the constructor and as the loadParams fallback, so the index path is used
     * unless config sets it to false.
     */
    private boolean bossesLevelParamSet;

    public PlayerTeleportToBossEffect() {
        super(PlayerTeleportToBossEffect.class.getSimpleName(),
                "a74f1265-1440-4138-809b-76adc6e5da66", EffectPerformType.NO_TILE);

        bossesLevelParamSet = true;
    }

    @Override
    public void loadParams(Map<String, String> rawParams) {
        super.loadParams(rawParams);

        bossesLevelParamSet = ParseUtil.parseBooleanOrDefault(
                rawParams.get(PlayerTeleportToBossEffectIniField.IS_GO_TO_NEXT_BOSS.getKey()), true);

        specificBoss = rawParams.get(PlayerTeleportToBossEffectIniField.SPECIFIC_BOSS.getKey());
        // The field's default of "" becomes null here, which sends the lookup down the index path.
        if ("".equals(specificBoss)) {
            specificBoss = null;
        }
    }

    @Override
    public TileEffectDefinition<PlayerTeleportToBossEffectIniField> copy() {
        return new PlayerTeleportToBossEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session) {
        final int index = (int) session.getPlayerState().get(StatisticType.BOSSES_LEVEL);

        final BossDefinition nextBossSpawn;

        // The configured key is used only when the flag is false and a key is present; a false
        // flag with no key still uses the index.
        if (bossesLevelParamSet || specificBoss == null) {
            nextBossSpawn = session.getWorldState().getBossDefinition(index);
        } else {
            nextBossSpawn = session.getWorldState().getConfig().getDefinition(specificBoss);
        }

        // A null definition aborts before anything is saved or moved.
        if (nextBossSpawn == null) {
            Log2.warnWith("Can't teleport to boss fight. Out of bosses. Attempt at index " + index, this);
            return;
        }

        Log2.infoWith("Teleporting player to boss: " + nextBossSpawn.getName()
                + " with bosses killed == " + index
                + " (just next boss: " + bossesLevelParamSet + ")", this);

        final DecoratorStore chunkData = session.getDecoratorState()
                .getStore(nextBossSpawn.getPosition());

        // Every check runs before the stat writes, so any failure leaves the player and any
        // earlier saved location untouched.
        if (chunkData == null) {
            Log2.errorWith("*** Missing chunk at boss location! Can't teleport to " + nextBossSpawn.getPosition(), this);
            return;
        }

        final List<Tile> playerSpawns = chunkData.getPlayerSpawnTiles();

        if (playerSpawns == null || playerSpawns.isEmpty()) {
            Log2.errorWith("*** No player spawn tiles in boss chunk. Can't teleport to "
                    + nextBossSpawn.getPosition(), this);
            return;
        }

        final CharacterBase player = session.getItemState().getPlayerEntity();
        final Tile oldLoc = player.getLocation();
        final long oldCreatedAt = player.getCreatedAt();

        // Store last location so we can teleport player back when fight over
        session.getItemState().getPlayerEntity().getStats().putTarget(new RangedValue(CharacterStat.BOSS_TELEPORT_WORLD_X,
                (int) oldLoc.getX(), 0, (int) oldLoc.getX(), (int) oldLoc.getX()));
        session.getItemState().getPlayerEntity().getStats().putTarget(new RangedValue(CharacterStat.BOSS_TELEPORT_WORLD_Y,
                (int) oldLoc.getY(), 0, (int) oldLoc.getY(), (int) oldLoc.getY()));
        session.getItemState().getPlayerEntity().getStats().putTarget(new RangedValue(CharacterStat.BOSS_TELEPORT_WORLD_Z,
                (int) oldCreatedAt, 0, (int) oldCreatedAt, (int) oldCreatedAt));

        // nextInt(size) returns a value from 0 to size-1, so any listed spawn tile can be chosen
        // and the index is always valid.
        final int arenaPickIdx = session.getWorldRandom().getGameRandom().nextInt(playerSpawns.size());

        final Tile selectTile = playerSpawns.get(arenaPickIdx);

        // Chunk coordinates to world tiles, 64 tiles per chunk side
        final long playerNewWorldX = (nextBossSpawn.getPosition().getX() * 64L) + selectTile.getX();
        final long playerNewWorldY = (nextBossSpawn.getPosition().getY() * 64L) + selectTile.getY();

        final Tile newLoc = Tile.of(playerNewWorldX, playerNewWorldY);
        player.setLocation(newLoc);
        player.setCreatedAt(nextBossSpawn.getPosition().getZ());

        // Adding 0.5 centres the view on the arrival tile: world x 202 gives a screen x of 202.5.
        final double playerRealX = playerNewWorldX * 1.0F + 0.5F;
        final double playerRealY = playerNewWorldY * 1.0F + 0.5F;
        session.getGlobalStore().stopPanning();
        session.getGlobalStore().setPositionXY(playerRealX , playerRealY);
        session.getGlobalStore().setPositionXY(playerRealX, playerRealY);
        session.getGlobalStore().setDepth(nextBossSpawn.getPosition().getZ());

        // The new depth is the boss position's z, which is also the value given to setCreatedAt
        // above.
        session.getUpdateCycle().onPlayerMoved(oldLoc, newLoc, oldCreatedAt, nextBossSpawn.getPosition().getZ());
        session.getUpdateCycle().getNpcUpdater().updateActiveNpcs(session);

        session.getChatState().getHighlightMenu().refresh(session, false);

        // Optionally run a follow-up effect at the arrival tile
        final String postTeleportFx = nextBossSpawn.getSpawnType();
        if (postTeleportFx != null && ! postTeleportFx.isEmpty()) {
            session.getEffectState().runTileEffect(session, postTeleportFx, newLoc, newLoc, nextBossSpawn.getPosition().getZ());
        }
    }
}
