/*
 * Pauses one ephemera that a spawn effect attached to a character. loadParams reads the name of a
 * spawn effect definition. applySingle finds the character on the target tile and looks that name
 * up in the session's tile effect library to learn which ephemera layer the spawn effect uses. It
 * then scans that layer for a CharacterEphemera whose label equals the name and whose host has the
 * target's unique id. The first match is paused and the scan stops, so one call touches at most
 * one ephemera.
 */
package com.brararix.core.effect.ephemera;

import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.notice.EphemeraCategory;
import app.notice.ephemera.Ephemera;
import app.notice.impl.CharacterEphemera;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class EphemeraKillCharacterEphemeraEffect extends TileEffectBase<EphemeraKillCharacterEphemeraEffectIniField>
                                                 implements SingleTileEffectDefinition<EphemeraKillCharacterEphemeraEffectIniField> {

    // Name of the spawn effect whose ephemera is removed from the character
    private String ephemeraEffectName;

    /**
     * The fixed identifier string and the SINGLE_TILE perform type go to the base constructor;
     * getName and findCharacterAt used below come from that base class.
     */
    public EphemeraKillCharacterEphemeraEffect() {
        super(EphemeraKillCharacterEphemeraEffect.class.getSimpleName(), "3d68dba1-6fde-4592-bee9-4ad91d723a08", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        // No default is applied here, so a missing key leaves the name null and applySingle then
        // only logs an error.
        ephemeraEffectName = params.get(EphemeraKillCharacterEphemeraEffectIniField.EPHEMERA_DEFINITION_NAME.getKey());
    }

    @Override
    public TileEffectDefinition<EphemeraKillCharacterEphemeraEffectIniField> copy() {
        // Returns a fresh instance with no parameters loaded, so loadParams has to run on it
        // before applySingle can do anything.
        return new EphemeraKillCharacterEphemeraEffect();
    }

    @Override
    public void applySingle(final GameSession2<?> session, final Tile target, final long depth) {

        if (ephemeraEffectName == null || ephemeraEffectName.isEmpty()) {
            Log2.errorWith("*** Null or empty spawn ephemera effect guid found in " + getName(), this);
            return;
        }

        // Is there a character at this location?
        final CharacterBase changeTarget = findCharacterAt(session, target, depth);
        if (changeTarget == null) {
            return;
        }

        // The name has to resolve to an EphemeraSpawnCharacterEffect, because only that type
        // reports which layer its ephemera live in; any other definition type is rejected with an
        // error.
        final TileEffectDefinition<?> zone = session.getEffectState().getTileEffectLibrary().getDefinition(ephemeraEffectName);
        if (zone == null || !(zone instanceof EphemeraSpawnCharacterEffect)) {
            Log2.errorWith("*** No spawn ephemera tile effect for guid '" + ephemeraEffectName + "' - can't remove from character with " + getName(), this);
            return;
        }

        // We're going to rip the ephemera out of it's ephemera layer
        final EphemeraCategory usedCategory = ((EphemeraSpawnCharacterEffect) zone).getEphemeraLayer();

        final List<Ephemera> effectHolder = session.getEphemeraState().getLayer(usedCategory);

        // Index loop over the live layer list; non-character ephemera are ignored, and a candidate
        // has to pass all three checks below in order: matching label, non-null host, then
        // matching unique id.
        for (int i = 0; i < effectHolder.size(); i++) {

            final Ephemera ep = effectHolder.get(i);
            if (ep instanceof CharacterEphemera) {

                // A character ephemera - what do we got here?
                final CharacterEphemera cEp = (CharacterEphemera) ep;
                final String id = cEp.getLabel();
                final CharacterBase host = cEp.getHost();

                // Not matching the same ephemera
                if (!ephemeraEffectName.equals(id)) {
                    continue;
                }

                // No host
                if (host == null) {
                    continue;
                }

                // Not on this character
                if (!host.getUniqueId().equals(changeTarget.getUniqueId())) {
                    continue;
                }

                // Found it, match type and remove
                cEp.pause();
                break;
            }
        }
    }
}
