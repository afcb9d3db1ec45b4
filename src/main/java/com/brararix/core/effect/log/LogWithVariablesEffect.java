/*
 * Directional effect that posts a log message built from a text template whose words may be
 * LogVariable placeholders, resolved against the source and target tiles. loadParams reads the
 * template and the flags. applyDirectional first applies the visible and nearby filters to the
 * target tile, then the optional player-source or player-target filter. It splits the template on
 * spaces, posts plain runs as NONE and each resolved placeholder in its own type, then appends the
 * queue to the log. If any placeholder fails to resolve, nothing is appended.
 */
package com.brararix.core.effect.log;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class LogWithVariablesEffect extends TileEffectBase<LogWithVariablesIniField> implements DirectionalTileEffectDefinition<LogWithVariablesIniField> {

    /**
     * Kept as given, placeholders included, and split on every apply rather than once at load.
     */
    private String logText;
    private boolean isEcho;
    private boolean onlyRunIfPlayerSource;
    private boolean onlyRunIfPlayerTarget;
    private boolean onlyLogIfVisible = false;
    private boolean onlyLogIfNearby = false;

    public LogWithVariablesEffect()
    {
        super(LogWithVariablesEffect.class.getSimpleName(), "f4f4c321-5d55-4144-b257-317bd5bc074d", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> props) {

        super.loadParams(props);
        this.logText = props.get(LogWithVariablesIniField.LOG_TEXT.getKey());
        // The echo flag uses a plain false default rather than the ini field's default text,
        // unlike the other flags.
        this.isEcho = ParseUtil.parseBooleanOrDefault(props.get(LogWithVariablesIniField.IS_ECHO.getKey()), false);

        this.onlyRunIfPlayerSource = ParseUtil.parseBooleanWithFallback(props.get(LogWithVariablesIniField.IS_ONLY_RUN_IF_PLAYER_SOURCE.getKey()), LogWithVariablesIniField.IS_ONLY_RUN_IF_PLAYER_SOURCE.getDefault());
        this.onlyRunIfPlayerTarget = ParseUtil.parseBooleanWithFallback(props.get(LogWithVariablesIniField.IS_ONLY_RUN_IF_PLAYER_TARGET.getKey()), LogWithVariablesIniField.IS_ONLY_RUN_IF_PLAYER_TARGET.getDefault());
        this.onlyLogIfNearby = ParseUtil.parseBooleanWithFallback(props.get(LogWithVariablesIniField.IS_ONLY_LOG_IF_NEARBY.getKey()), LogWithVariablesIniField.IS_ONLY_LOG_IF_NEARBY.getDefault());
        this.onlyLogIfVisible = ParseUtil.parseBooleanWithFallback(props.get(LogWithVariablesIniField.IS_ONLY_LOG_IF_VISIBLE.getKey()), LogWithVariablesIniField.IS_ONLY_LOG_IF_VISIBLE.getDefault());

    }

    @Override
    public TileEffectDefinition<LogWithVariablesIniField> copy() {
        return new LogWithVariablesEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> gs, Tile source, Tile target, long originCreatedAt) {

        if(this.onlyLogIfVisible && !LogLib.isVisible(gs, target, originCreatedAt))
            return;

        if(this.onlyLogIfNearby && !LogLib.isNearby(gs, target, originCreatedAt))
            return;

        // With both player flags set, matching either role is enough; each match also requires the
        // player's creation time to equal originCreatedAt.
        if(this.onlyRunIfPlayerSource || this.onlyRunIfPlayerTarget)
        {
            final CharacterBase characterBase = gs.getItemState().getPlayerEntity();

            boolean isPlayerMatches = false;

            // If the player is the source
            if( this.onlyRunIfPlayerSource &&
                    characterBase.getLocation().equals(source) &&
                    characterBase.getCreatedAt() == originCreatedAt )
            {
                isPlayerMatches = true;
            }

            // Or if the player is the target
            if( this.onlyRunIfPlayerTarget &&
                characterBase.getLocation().equals(target) &&
                characterBase.getCreatedAt() == originCreatedAt )
            {
                isPlayerMatches = true;
            }

            if(!isPlayerMatches)
                return;

        }

        // A missing or empty template is checked only after the filters, and it ends the effect
        // with nothing posted.
        if(this.logText == null || this.logText.isEmpty())
            return;

        String tmp = this.logText;

        final MessageQueue mq = MessageQueue.obtain();
        LogVariable variable;
        StringBuilder text = new StringBuilder();

        // Example: '%cs hits %ct hard' posts the source name as NAME, then 'hits' as NONE, then
        // the target name as NAME, and finally 'hard' as NONE from the trailing flush.
        for(String attr : tmp.split(" "))
        {
            variable = LogVariable.fromPrefix(attr);

            // Not a variable, add it to the text builder
            if(variable == null)
            {
                if (text.length() > 0)
                {
                    text.append(' ');
                }
                text.append(attr);
                continue;
            }

            // This is a variable, and previous text has been found, append it
            if (text.length() > 0)
            {
                mq.post(text.toString(), MessageType.NONE);
                text.setLength(0);
            }

            final String resolved = variable.resolve(gs, source, target, originCreatedAt);

            // Returning here discards the partly filled queue, so a message with a missing name is
            // not appended.
            if(resolved == null)
            {
                // The variable could not be resolved, drop the whole statement
                Log2.warnWith("** Log statement can't populate for " + variable + ", dropping log statement", this);
                return;
            }

            mq.post(resolved, variable.getType());
        }

        // Apply any trailing log text
        if (text.length() > 0)
        {
            mq.post(text.toString(), MessageType.NONE);
        }

        gs.getLogState().appendMessage(mq);
        if(this.isEcho)
        {
            // Echo writes the raw template, not the resolved text, and only after the message has
            // been appended.
            Log2.infoWith("Echo: " + tmp, this);
        }

    }

}
