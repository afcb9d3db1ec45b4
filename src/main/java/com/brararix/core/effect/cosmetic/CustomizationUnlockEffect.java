/*
 * Grants a configured customization to the owned set in the session's asset cache. When logging is
 * on and the grant succeeds, it also appends an "Unlocked" line with the item's subtitle to the
 * session log. loadParams stores the customization name and log flag. applyNoTile resolves the
 * name to a slot item at apply time, so a name that doesn't resolve reports an error and changes
 * nothing.
 */
package com.brararix.core.effect.cosmetic;

import app.avatar.SlotItem;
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
 * Unlocks the configured customization and optionally logs the unlock.
 */
public class CustomizationUnlockEffect extends TileEffectBase<CustomizationUnlockIniField> implements NoTileEffectDefinition<CustomizationUnlockIniField>
{
    private String customization;
    private boolean isLog;

    private static final String effectName = CustomizationUnlockEffect.class.getSimpleName();

    public CustomizationUnlockEffect()
    {
        super(effectName, "f6d6ca1c-2fca-4a4b-955d-f7036d9e24fd", EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(Map<String, String> attributes)
    {
        super.loadParams(attributes);

        customization = attributes.get(CustomizationUnlockIniField.CUSTOMIZATION.getKey());

        // Falls back to the enum default "true", so a missing flag leaves logging on.
        isLog = ParseUtil.parseBooleanWithFallback(
            attributes.get(CustomizationUnlockIniField.IS_LOG.getKey()),
            CustomizationUnlockIniField.IS_LOG.getDefault()
        );
    }

    @Override
    public TileEffectDefinition<CustomizationUnlockIniField> copy()
    {
        return new CustomizationUnlockEffect();
    }

    @Override
    public void applyNoTile(GameSession2<?> gameSession)
    {
        // Looks up a slot item, not a layered item, so a cosmetic name configured here does not
        // resolve.
        SlotItem customizationItem = gameSession.getAssetCache().getCustomizations().findSlotItem(customization);
        if(customizationItem == null){
            Log2.errorWith("** No customization for '" + customization, this);
            return;
        }

        // The log line is written only when addOwnedCustomization returns true and logging is
        // enabled.
        boolean unlocked = gameSession.getAssetCache().addOwnedCustomization(customizationItem);
        if(unlocked && isLog){
            // Two entries, the plain word then the subtitle styled as a name, go to the log
            // together as one message.
            MessageQueue queue = MessageQueue.obtain();
            queue.post("Unlocked", MessageType.NONE);
            queue.post(customizationItem.getSubtitle(), MessageType.NAME);

            gameSession.getLogState().appendMessage(queue);
        }
    }
}
