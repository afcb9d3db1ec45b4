/*
 * Swaps one decorator for another on the target tile. fire finds the decorator chunk for the tile
 * at the given depth, removes the configured decorator, and adds the replacement when its name
 * resolves. It updates ambient sources for both decorators and recomputes sky and block light only
 * when the swap can change lighting. Both guids come from load, and fire releases the grid point
 * and local coordinates it obtains on each exit.
 */
package app.trigger.decorator;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.trigger.base.BaseTrigger;
import app.trigger.base.Trigger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Use to change the decoration of a terrain tile.
 */
public class ReplaceDecoratorTrigger extends BaseTrigger<ReplaceDecoratorParam>
{
    @Nullable
    private String decoratorGuid;

    @Nullable
    private String removeGuid;

    public ReplaceDecoratorTrigger()
    {
        super("ReplaceDecoratorTrigger");
    }

    @NotNull
    @Override
    public Trigger<ReplaceDecoratorParam> copy()
    {
        // The copy starts unloaded, with no guids and base fields at their constructor values, so
        // load must run before fire.
        return new ReplaceDecoratorTrigger();
    }

    @Override
    public void load(@NotNull Map<String, String> params)
    {
        // The base fields are filled first, so getTriggerName is usable in the log messages
        // written by fire.
        super.load(params);

        decoratorGuid = params.get(ReplaceDecoratorParam.DECORATOR_GUID.getKey());
        removeGuid = params.get(ReplaceDecoratorParam.REMOVE_DECORATOR_GUID.getKey());
    }

    @Override
    public void fire(@NotNull GameSession2<?> session, @NotNull Tile from, @NotNull Tile to, long depth)
    {
        // This grid point is recycled on every exit from fire, including the early return when no
        // chunk exists.
        var decoratorChunkWorld = GridPoint.fromPosition(to, depth);
        var decoratorChunk = session.getDecoratorState().getStore(decoratorChunkWorld);

        // When no decorator chunk exists for this tile and depth, the trigger does nothing.
        if (decoratorChunk == null)
        {
            decoratorChunkWorld.recycle();
            return;
        }

        var chunkOrigin = CoordinateUtil.toLocalCoords(to);

        var removeDecorator = session
                .getDecoratorState()
                .getDecorationIndex()
                .getByName(removeGuid);

        // Without a resolvable decorator to remove, nothing is changed and both pooled objects are
        // released before returning.
        if (removeDecorator == null)
        {
            Log2.errorWith("No decorator set to remove in " + getTriggerName() + ", aborting trigger", this);
            chunkOrigin.release();
            decoratorChunkWorld.recycle();
            return;
        }

        boolean isLightChange = false;
        // The removal result gates everything that follows; if the tile does not hold this
        // decorator, nothing is added and no light source changes.
        var removed = decoratorChunk.removeDecorator(chunkOrigin, removeDecorator);

        var localPos = chunkOrigin;

        if (removed)
        {
            Log2.infoWith("Removed: " + removeGuid + " adding " + decoratorGuid + " at " + localPos + " "
                + decoratorChunk.decoratorsAt(localPos).size() + " items.", this);

            // Removing a decorator counts as a lighting change when its light source or light end
            // is present and not transparent.
            isLightChange =
                (removeDecorator.getLightSource() != null
                    && !removeDecorator.getLightSource().isTransparent()) ||
                (removeDecorator.getLightEnd() != null
                    && !removeDecorator.getLightEnd().isTransparent())
                        || isLightChange;

            if (removeDecorator.isAmbientContinuous())
            {
                session.getPlatformInfo().removeSourceFromObject(removeDecorator, to, depth);
            }

            final var addDecorator = session
                    .getDecoratorState()
                    .getDecorationIndex()
                    .getByName(decoratorGuid);

            if (addDecorator == null)
            {
                Log2.infoWith("Treating " + getTriggerName()
                        + " as remove. No decorator def for '" + decoratorGuid + "'", this);

                // When nothing is added, removing an invisible decorator also counts as a lighting
                // change.
                isLightChange = isLightChange || !removeDecorator.isVisible();
            }

            else
            {
                // The replacement goes at the same local position the old decorator was removed
                // from.
                decoratorChunk.addDecorator(chunkOrigin, addDecorator);

                // Lighting changes when visibility differs or the new decorator carries a light.
                isLightChange = isLightChange
                    || removeDecorator.isVisible() != addDecorator.isVisible()
                    || (addDecorator.getLightSource() != null && !addDecorator.getLightSource().isTransparent())
                    || (addDecorator.getLightEnd() != null && !addDecorator.getLightEnd().isTransparent());

                if (addDecorator.isAmbientContinuous())
                {
                    session.getPlatformInfo().addSourceToObject(addDecorator, to, depth);
                }
            }
        }

        else
        {
            Log2.infoWith("Failed to remove " + removeGuid + ", not adding " + decoratorGuid + " for "
                + getTriggerName(), this);
        }

        chunkOrigin.release();

        session.getDecoratorState().getChunkList().add(decoratorChunkWorld);

        // Both light caches are cleared before sky light and block light are recomputed from the
        // from tile.
        if (isLightChange)
        {
            session.getCacheState().getLightPropagator().clear();
            session.getCacheState().getLightUpdater().clear();

            session.getCacheState().getLightUpdater().updateSkyLight(session, from, depth, false);
            session.getCacheState().getLightUpdater().updateBlockLight(session, from, depth, false);
        }

        else
        {
            // Lighting is left as it was when neither decorator affects light or visibility.
            Log2.info("Skipping light recalc on " + removeDecorator.getDecorationName() + " remove trigger.");
        }

        session.getTriggerDispatcher().release(decoratorChunkWorld);
        decoratorChunkWorld.recycle();
    }
}
