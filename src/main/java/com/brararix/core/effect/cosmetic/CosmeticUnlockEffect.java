/*
 * Grants a configured cosmetic to the owned set in the session's asset cache. When logging is on
 * and the grant succeeds, it also appends an "Unlocked" line with the item's subtitle to the
 * session log. loadParams stores the cosmetic name and log flag. applyNoTile resolves the name to
 * a layered item at apply time, so a name that doesn't resolve reports an error and changes
 * nothing.
 */
package com.brararix.core.effect.cosmetic;

import app.avatar.LayeredItem;
import app.game.session.GameSession2;
import app.util.log.Log2;
import app.util2.ParseUtil;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Unlocks the configured cosmetic and optionally logs the unlock.
 */
public class CosmeticUnlockEffect extends TileEffectBase<CosmeticUnlockIniField> implements NoTileEffectDefinition<CosmeticUnlockIniField>
{
    private String cosmetic;
    private boolean isLog;

    private static final String effectName = CosmeticUnlockEffect.class.getSimpleName();

    public CosmeticUnlockEffect()
    {
        super(effectName, "2e9796de-6306-4895-bfc3-8456af8264f0", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> attributes)
    {
        super.loadParams(attributes);

        cosmetic = attributes.get(CosmeticUnlockIniField.COSMETIC.getKey());

        // Falls back to the enum default "true", so logging is on unless the configuration turns
        // it off.
        isLog = ParseUtil.parseBooleanWithFallback(
            attributes.get(CosmeticUnlockIniField.IS_LOG.getKey()),
            CosmeticUnlockIniField.IS_LOG.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<CosmeticUnlockIniField> copy()
    {
        return new CosmeticUnlockEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> gameSession)
    {
        LayeredItem cosmeticItem = gameSession.getAssetCache().getCustomizations().findLayeredItem(cosmetic);
        if(cosmeticItem == null){
            Log2.errorWith("** No cosmetic for '" + cosmetic, this);
            return;
        }

        // The log line is written only when addOwnedCosmetic returns true and logging is enabled.
        boolean unlocked = gameSession.getAssetCache().addOwnedCosmetic(cosmeticItem);
        if(unlocked && isLog){
            // Two entries, the plain word then the subtitle styled as a name, go to the log
            // together as one message.
            MessageQueue queue = MessageQueue.obtain();
            queue.post("Unlocked", MessageType.NONE);
            queue.post(cosmeticItem.getSubtitle(), MessageType.NAME);

            gameSession.getLogState().appendMessage(queue);
        }
    }
}
