/*
 * Compares a character's summed resource count on one tile against a configured value and acts on
 * the outcome. loadParams reads the resource, the comparison symbol, the value and four keys, one
 * event and one effect for each outcome. applySingle does the comparison and dispatches whichever
 * keys are set, using the tile as both source and target.
 */
package com.brararix.core.effect.resource;

import app.geometry.Tile;
import app.game.session.GameSession2;
import app.query.filter.ComparisonOperator;
import app.util2.ParseUtil;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class ResourceCheckEffect extends TileEffectBase<ResourceCheckEffectIniField> implements SingleTileEffectDefinition<ResourceCheckEffectIniField> {

  private String resourceType;
  private ComparisonOperator operator;
  private long amount;

  private String ifTrueEvent;
  private String ifFalseEvent;
  private String ifTrueEffect;
  private String ifFalseEffect;
  public ResourceCheckEffect() {
    super(ResourceCheckEffect.class.getSimpleName(), "2ca3cb57-f86b-4a68-b65b-c37fea5a95c4", EffectPerformType.SINGLE_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);
    this.resourceType = params.get(ResourceCheckEffectIniField.RESOURCE_TYPE.getKey());
    // The symbol text is converted to an operator here; applySingle does nothing while the
    // operator or the resource type is null.
    this.operator = ComparisonOperator.fromSymbol(params.get(ResourceCheckEffectIniField.OPERATOR.getKey()));
    this.amount = ParseUtil.parseLongWithFallback(params.get(ResourceCheckEffectIniField.AMOUNT.getKey()), ResourceCheckEffectIniField.AMOUNT.getDefault());

    this.ifTrueEvent = params.get(ResourceCheckEffectIniField.IF_TRUE_EVENT.getKey());
    this.ifFalseEvent = params.get(ResourceCheckEffectIniField.IF_FALSE_EVENT.getKey());
    this.ifTrueEffect = params.get(ResourceCheckEffectIniField.IF_TRUE_EFFECT.getKey());
    this.ifFalseEffect = params.get(ResourceCheckEffectIniField.IF_FALSE_EFFECT.getKey());
  }

  @Override
  public TileEffectDefinition<ResourceCheckEffectIniField> copy() {
    return new ResourceCheckEffect();
  }

  @Override
  public void applySingle(GameSession2<?> session, Tile tile,long createdAt) {
    if (resourceType == null || operator == null) {
      return;
    }

    CharacterBase character = TileEffectBase.findCharacterAt(session, tile, createdAt);
    if (character == null) {
      return;
    }

    long targetStatValue = character.getStatCalculator().sumCount(this.resourceType);
    // The character's count is the left operand: operator >= with value 50 and a count of 60 is
    // true and picks the if_true keys.
    boolean isValid = ParseUtil.applyOperator(targetStatValue, this.operator, this.amount);

    String eventKey = isValid ? ifTrueEvent :  ifFalseEvent;
    String effectKey = isValid ? ifTrueEffect : ifFalseEffect;

    // Empty or absent keys skip that step, and the event is scheduled before the effect runs.
    if (eventKey != null && !eventKey.isEmpty()) {
      session.getEffectState().scheduleEvent(session, eventKey, tile, tile, createdAt);
    }

    if (effectKey != null && !effectKey.isEmpty()) {
      session.getEffectState().runTileEffect(session, effectKey, tile, tile, createdAt);
    }
  }
}
