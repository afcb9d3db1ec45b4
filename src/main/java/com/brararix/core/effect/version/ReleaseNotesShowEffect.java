/*
 * Opens the release notes menu with one entry taken from the level table of the session's game
 * services. When onlyShowNew is set, it shows the ceiling entry for the release notes version
 * stored in the quest state, but only if the table reports an entry above that version. Otherwise
 * it shows the last entry in the list. Nothing is shown when the table is empty or, in onlyShowNew
 * mode, when no entry lies above the stored version.
 */
package com.brararix.core.effect.version;

import app.world.points.SpawnEntry;
import app.world.points.LevelTable;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class ReleaseNotesShowEffect extends TileEffectBase<ReleaseNotesShowIniField> implements NoTileEffectDefinition<ReleaseNotesShowIniField>
{
    /**
     * This string equals the class's simple name, matching how the other effects name themselves.
     */
    private final static String effectName = "ReleaseNotesShowEffect";
    private boolean onlyShowNew;

    public ReleaseNotesShowEffect()
    {
        super(effectName, "e08a9925-194b-4810-8979-fd5a73b77e68", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params)
    {
        super.loadParams(params);

        onlyShowNew = ParseUtil.parseBooleanWithFallback(
            params.get(ReleaseNotesShowIniField.IS_ONLY_SHOW_NEW.getKey()),
            ReleaseNotesShowIniField.IS_ONLY_SHOW_NEW.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<ReleaseNotesShowIniField> copy()
    {
        return new ReleaseNotesShowEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> session)
    {
        LevelTable pointsTable = session.getGameServices().getLevelTable();
        List<SpawnEntry> notes = pointsTable.getEntries();

        // Simple validation for empty list
        if (notes.isEmpty())
        {
            Log2.warnWith("No release notes. Can't show release notes menu", this);
            return;
        }

        SpawnEntry entry = null;
        if (onlyShowNew)
        {
            // Look up the entry for the value stored in the quest state, if there is one
            if ( pointsTable.hasEntryAbove(session.getQuestState().getReleaseNotesVersion()) )
            {
                entry = pointsTable.ceilingEntry(session.getQuestState().getReleaseNotesVersion());
            }
        }
        else
        {
            // Show the last entry
            entry = notes.get(notes.size() - 1);
        }

        // Validate entry
        if (null == entry)
        {
            return;
        }

        // Show entry to the user
        session.getChatState().getReleaseNotesMenu().showNote(session, entry);
        session.getChatState().getReleaseNotesMenu().setVisible(true);
    }
}
