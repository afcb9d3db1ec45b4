/*
 * Writes a configured line of text into the session's message log when the effect is applied to
 * one tile, and can also echo it to the system log. loadParams reads the text and three flags from
 * the config map. applySingle then applies the visibility and nearness filters before posting the
 * text through a message queue.
 */
package com.brararix.core.effect.log;

import app.geometry.Tile;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class LogWriteEffect extends TileEffectBase<LogWriteEffectIniField> implements SingleTileEffectDefinition<LogWriteEffectIniField> {
	/**
	 * Raw value of the log_text key. It stays null when the key is absent, and applySingle then
	 * writes nothing.
	 */
	private String logText;
	private boolean isEcho;
	private boolean isOnlyLogIfVisible = false;
	private boolean isOnlyLogIfNearby = false;

	public LogWriteEffect() {
		super(LogWriteEffect.class.getSimpleName(), "de3c0b45-ecaf-4ac4-a07f-de882551b294", EffectPerformType.SINGLE_TILE);
	}

	@Override
	public void loadParams(Map<String, String> configMap) {
		super.loadParams(configMap);
		logText = configMap.get(LogWriteEffectIniField.LOG_TEXT.getKey());
		// Unlike the two filter flags, the echo flag falls back to a literal false rather than to
		// the enum's default string.
		isEcho = ParseUtil.parseBooleanOrDefault(configMap.get(LogWriteEffectIniField.IS_ECHO.getKey()), false);
		final LogWriteEffectIniField isOnlyLogIfNearbyField = LogWriteEffectIniField.IS_ONLY_LOG_IF_NEARBY;
		isOnlyLogIfNearby = ParseUtil.parseBooleanWithFallback(configMap.get(isOnlyLogIfNearbyField.getKey()), isOnlyLogIfNearbyField.getDefault());
		final LogWriteEffectIniField isOnlyLogIfVisibleField = LogWriteEffectIniField.IS_ONLY_LOG_IF_VISIBLE;
		isOnlyLogIfVisible = ParseUtil.parseBooleanWithFallback(configMap.get(isOnlyLogIfVisibleField.getKey()), isOnlyLogIfVisibleField.getDefault());
	}

	@Override
	public TileEffectDefinition<LogWriteEffectIniField> copy() {
		return new LogWriteEffect();
	}

	@Override
	public void applySingle(GameSession2<?> gameSession, Tile currentTile, long depth) {
		// With a null tile both filters are skipped, so the text is still logged even when
		// visibility or nearness is required.
		if (currentTile != null) {
			if (isOnlyLogIfVisible && !LogLib.isVisible(gameSession, currentTile, depth)) {
				return;
			}
			if (isOnlyLogIfNearby && !LogLib.isNearby(gameSession, currentTile, depth)) {
				return;
			}
		}

		if (logText == null || logText.isEmpty()) {
			return;
		}

		// The text is posted to a queue obtained here, and the whole queue is appended to the
		// session's log state.
		final MessageQueue messageQueue = MessageQueue.obtain();
		messageQueue.post(logText, MessageType.NONE);
		gameSession.getLogState().appendMessage(messageQueue);

		if (isEcho) {
			Log2.infoWith("Echo: " + logText, this);
		}
	}
}
