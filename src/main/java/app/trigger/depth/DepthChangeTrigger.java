/*
 * Moves the player one depth level when the trigger fires from the player's own tile. fire works
 * out the target depth and calls isPathClear, which rejects the same tile at that depth when its
 * terrain is impassable, an unwalkable decorator sits on it, or an NPC stands there. A blocked
 * move shows a path-blocked marker and plays a sound. Otherwise fire fades to black, and the
 * fade's completion callback switches depth, notifies the update cycle, refreshes the view, saves
 * and fades back in.
 */
package app.trigger.depth;

import app.audio.event.SoundEvent;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.notice.EphemeraType;
import app.render.color.Color;
import app.trigger.base.BaseTrigger;
import app.util2.ParseUtil;
import app.decorator.DecoratorDefinition;
import app.tileset.ByteFlags;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

/**
 * Changes the depth of the player by one level, either towards the surface
 * or away from it.
 */
public class DepthChangeTrigger extends BaseTrigger<DepthChangeParam>
{
    /**
     * Set by load and carried over by copy; when true, one is added to the depth, and when false,
     * one is subtracted.
     */
    private boolean moveTowardsSurface;

    public DepthChangeTrigger()
    {
        super("DepthChange");
    }

    private boolean isPathClear(
            @NotNull GameSession2<?> session,
            @NotNull Tile targetPosition,
            long newDepth)
    {
        var worldPosition = GridPoint.fromPosition(targetPosition, newDepth);
        var chunkOrigin = CoordinateUtil.toLocalCoords(targetPosition);

        // The tile starts as blocked, so a missing terrain chunk keeps the move from happening.
        var passable = false;
        var chunk = session.getBiomeDatabase().getChunkCache().getChunk(worldPosition);

        if (chunk == null)
        {
            Log2.warnWith("No world chunk found. Can't check for blockage before depth change", this);
        }

        else
        {
            // Terrain is passable only when the high bit of the tile's byte is set.
            passable = ByteFlags.hasHighBit(chunk.get((int) chunkOrigin.getX(), (int) chunkOrigin.getY()));
        }

        if (passable)
        {
            // Any decorator that can't be walked on blocks the tile.
            var decChunk = session.getDecoratorState().getStore(worldPosition);

            if (decChunk != null)
            {
                List<DecoratorDefinition> entries = decChunk.decoratorsAt(chunkOrigin);

                // A null list is treated as a tile with no decorators.
                if (entries != null)
                {
                    var len = entries.size();

                    for (var i = 0; i < len; i++)
                    {
                        if (!entries.get(i).isWalkable())
                        {
                            passable = false;
                            break;
                        }
                    }
                }
            }
        }

        if (passable)
        {
            // An NPC standing on the tile blocks it as well.
            var npcAt = session.getNpcState().getOrLoadEntry(worldPosition);

            // The NPC chunk is loaded if needed, and any NPC at the local position blocks the
            // tile.
            if (npcAt != null && npcAt.getNpc(chunkOrigin) != null)
            {
                passable = false;
            }
        }

        return passable;
    }

    @Override
    public void load(@NotNull Map<String, String> params)
    {
        super.load(params);

        var key = DepthChangeParam.IS_MOVE_TO_SURFACE.getKey();

        // A missing or unparsable value falls back to the parameter default, "false".
        this.moveTowardsSurface = ParseUtil.parseBooleanWithFallback(
                params.get(key),
                DepthChangeParam.IS_MOVE_TO_SURFACE.getDefault());
    }

    @Override
    public void fire(@NotNull GameSession2<?> session, @NotNull Tile from, @NotNull Tile to, long depth)
    {
        var sourceTile = session.getItemState().getPlayerEntity().getLocation();

        // Only a trigger fired from the player's current tile moves anything; any other source is
        // logged and ignored.
        if (!from.equals(sourceTile))
        {
            Log2.errorWith("Ignoring depth change trigger - doesn't appear to be player: " + sourceTile + " != " + from, this);
            return;
        }

        // The player's created-at value serves as the player's current depth.
        var currentDepth = session.getItemState().getPlayerEntity().getCreatedAt();
        final long targetDepth;

        if (moveTowardsSurface)
        {
            targetDepth = currentDepth + 1;
        }

        else
        {
            targetDepth = currentDepth - 1;
        }

        // A mismatch with the view depth is only logged; the player's own depth remains the base
        // for the move.
        if (currentDepth != session.getGlobalStore().getDepth())
        {
            Log2.warnWith("Player and view depth don't match", this);
        }

        // The destination is the player's own tile at the new depth.
        var isClear = isPathClear(session, sourceTile, targetDepth);

        if (!isClear)
        {
            Log2.warnWith(sourceTile + " @ " + targetDepth + " is blocked. Can't move to it (depth change)", this);
            // Blocked.
            session.getEphemeraState().spawnEphemeraAt(EphemeraType.PATH_BLOCKED, sourceTile, currentDepth, Color.WHITE);
            session.getPlatformInfo().playSoundKey(SoundEvent.PATH_BLOCKED);
            return;
        }

        // Runs only after the fade to black started below completes, so the switch happens while
        // the screen is dark.
        var onDepthChanged = new Runnable()
        {
            @Override
            public void run()
            {
                // The view depth and the player's depth are set together, keeping the check above
                // consistent on the next move.
                session.getGlobalStore().setDepth(targetDepth);
                session.getItemState().getPlayerEntity().setCreatedAt(targetDepth);

                var oldDepth = currentDepth;

                // The tile is passed as both old and new position, because only the depth changes.
                session
                    .getUpdateCycle()
                    .onPlayerMoved(to, to, oldDepth, targetDepth);

                session
                    .getUpdateCycle()
                    .getPlayerUpdater()
                    .refreshView();
                session.getPlatformInfo().release();
                session.saveGame();

                // Fades back from black to transparent over the same 500 duration, with no further
                // callback.
                session.getEffectState().startTimedFade(session, Color.BLACK, Color.TRANSPARENT, 500, null);
            }
        };

        // The first fade starts from the current light override, or from transparent when no
        // override is set.
        var current = session
            .getCacheState()
            .getLightState()
            .getOverride();

        if (current == null)
        {
            current = Color.TRANSPARENT;
        }

        session.getEffectState().startTimedFade(session, current, Color.BLACK, 500, onDepthChanged);
    }

    @NotNull
    @Override
    public DepthChangeTrigger copy()
    {
        // Only the direction is carried over; name, event, sound and flag start at their
        // constructor values until load runs.
        var trigger = new DepthChangeTrigger();
        trigger.moveTowardsSurface = this.moveTowardsSurface;

        return trigger;
    }
}
