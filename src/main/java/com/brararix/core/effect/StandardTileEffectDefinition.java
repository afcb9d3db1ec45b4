/*
 * Registers each built-in tile effect as an enum constant that holds one long-lived effect
 * instance alongside the configuration-key class written next to it. Each constant's constructor
 * runs during enum initialisation and caches the effect's simple name and type GUID as the
 * constant's name and key. After every constant exists, the static block builds a list sorted by
 * name without regard to case, plus a map from key to constant, and wraps both read-only.
 * findByKey answers lookups from that map. getTileEffect hands callers the result of copy() on the
 * stored instance rather than the instance itself.
 */
package com.brararix.core.effect;

import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.ability.AbilityStartOrStopEffect;
import com.brararix.core.effect.ability.AbilityStartOrStopIniField;
import com.brararix.core.effect.ai.TriggerGroupAddEffect;
import com.brararix.core.effect.ai.TriggerGroupAddIniField;
import com.brararix.core.effect.altar.AltarSacrificeEffect;
import com.brararix.core.effect.altar.AltarSacrificeEffectIniField;
import com.brararix.core.effect.analytics.AnalyticsFireEvent;
import com.brararix.core.effect.analytics.AnalyticsFireEventIniField;
import com.brararix.core.effect.attribute.AttributeAddEffect;
import com.brararix.core.effect.attribute.AttributeAddEffectIniField;
import com.brararix.core.effect.audio.AlbumPlayOrSkipEffect;
import com.brararix.core.effect.audio.AlbumPlayOrSkipEffectIniField;
import com.brararix.core.effect.audio.AudioEnableEffect;
import com.brararix.core.effect.audio.AudioEnableEffectIniField;
import com.brararix.core.effect.audio.DecoratorSoundEffectPlay;
import com.brararix.core.effect.audio.DecoratorSoundEffectPlayIniField;
import com.brararix.core.effect.audio.MusicPlayEffect;
import com.brararix.core.effect.audio.MusicPlayEffectIniField;
import com.brararix.core.effect.audio.MusicSetSilencedEffect;
import com.brararix.core.effect.audio.MusicSetSilencedEffectIniField;
import com.brararix.core.effect.audio.MusicStopCurrent;
import com.brararix.core.effect.audio.SoundEffectClearContinuous;
import com.brararix.core.effect.audio.SoundEffectPlay;
import com.brararix.core.effect.audio.SoundEffectPlayIniField;
import com.brararix.core.effect.audio.SoundEffectPlayLocalized;
import com.brararix.core.effect.audio.SoundEffectStartContinuous;
import com.brararix.core.effect.audio.SoundEffectStartContinuousInChunk;
import com.brararix.core.effect.audio.SoundEffectStopContinuous;
import com.brararix.core.effect.audio.SoundEffectUpdateActiveContinuous;
import com.brararix.core.effect.background.BackgroundTileReplaceEffect;
import com.brararix.core.effect.background.BackgroundTileReplaceEffectIniField;
import com.brararix.core.effect.background.BackgroundTileSetEffect;
import com.brararix.core.effect.background.BackgroundTileSetEffectIniField;
import com.brararix.core.effect.background.BackgroundTileSetIfEmptyEffect;
import com.brararix.core.effect.background.BackgroundTileSetIfEmptyEffectIniField;
import com.brararix.core.effect.background.BackgroundTileSetSetEffect;
import com.brararix.core.effect.background.BackgroundTileSetSetIniField;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.character.CharacterCancelActionEffect;
import com.brararix.core.effect.character.CharacterCancelActionIniField;
import com.brararix.core.effect.character.check.CharacterFactionCheck;
import com.brararix.core.effect.character.check.CharacterFactionCheckIniField;
import com.brararix.core.effect.character.check.NpcCheckInChunkForEffect;
import com.brararix.core.effect.character.check.NpcCheckInChunkForIniField;
import com.brararix.core.effect.character.combat.CharacterKillEffect;
import com.brararix.core.effect.character.combat.CharacterKillEffectIniField;
import com.brararix.core.effect.character.combat.CharacterPerformMeleeAttack;
import com.brararix.core.effect.character.combat.CharacterPerformMeleeAttackIniField;
import com.brararix.core.effect.character.combat.CharacterPerformRangedAttack;
import com.brararix.core.effect.character.combat.CharacterPerformRangedAttackIniField;
import com.brararix.core.effect.character.direction.CharacterFacePlayerEffect;
import com.brararix.core.effect.character.direction.CharacterFacePlayerIniField;
import com.brararix.core.effect.character.direction.CharacterFaceTowardsEffect;
import com.brararix.core.effect.character.direction.CharacterFaceTowardsIniField;
import com.brararix.core.effect.character.direction.CharacterSetDirectionEffect;
import com.brararix.core.effect.character.direction.CharacterSetDirectionIniField;
import com.brararix.core.effect.character.effect.CharacterEffectAdd;
import com.brararix.core.effect.character.effect.CharacterEffectAddOrRemoveIniField;
import com.brararix.core.effect.character.effect.CharacterEffectCheckEffect;
import com.brararix.core.effect.character.effect.CharacterEffectCheckEffectIniField;
import com.brararix.core.effect.character.effect.CharacterEffectRemove;
import com.brararix.core.effect.character.effect.CharacterEffectRemoveAll;
import com.brararix.core.effect.character.effect.CharacterEffectRemoveAllIniField;
import com.brararix.core.effect.character.flag.FlagAddRemoveEffect;
import com.brararix.core.effect.character.flag.FlagAddRemoveEffectIniField;
import com.brararix.core.effect.character.flag.FlagCheckExistsEffect;
import com.brararix.core.effect.character.flag.FlagCheckExistsEffectIniField;
import com.brararix.core.effect.character.flag.FlagTempAddEffect;
import com.brararix.core.effect.character.flag.FlagTempAddIniField;
import com.brararix.core.effect.character.item.CharacterClearAllIniField;
import com.brararix.core.effect.character.item.CharacterClearAllInventory;
import com.brararix.core.effect.character.item.CharacterForceDropItemEffect;
import com.brararix.core.effect.character.item.CharacterForceDropItemEffectIniField;
import com.brararix.core.effect.character.item.CharacterInventoryEmptyCheckEffect;
import com.brararix.core.effect.character.item.CharacterInventoryEmptyCheckEffectIniField;
import com.brararix.core.effect.character.item.CharacterInventoryFullCheckEffect;
import com.brararix.core.effect.character.item.CharacterInventoryFullCheckEffectIniField;
import com.brararix.core.effect.character.item.CharacterPickupItemEffect;
import com.brararix.core.effect.character.item.CharacterPickupItemEffectIniField;
import com.brararix.core.effect.character.keyvalue.KeyValueLoadAndSaveLocationEffect;
import com.brararix.core.effect.character.keyvalue.KeyValueLoadAndSaveLocationIniField;
import com.brararix.core.effect.character.keyvalue.KeyValueSetEffect;
import com.brararix.core.effect.character.keyvalue.KeyValueSetEffectIniField;
import com.brararix.core.effect.character.path.CharacterSetPathEffect;
import com.brararix.core.effect.character.state.CharacterSetStateDirectionRelative;
import com.brararix.core.effect.character.state.CharacterSetStateDirectionRelativeIniField;
import com.brararix.core.effect.character.state.CharacterSetStateKeepDirection;
import com.brararix.core.effect.character.state.CharacterSetStateType;
import com.brararix.core.effect.character.state.CharacterSetStateTypeIniField;
import com.brararix.core.effect.character.tags.CharacterTagCheckExistsEffect;
import com.brararix.core.effect.character.tags.CharacterTagCheckExistsIniField;
import com.brararix.core.effect.character.teleport.CharacterTeleportEffect;
import com.brararix.core.effect.character.teleport.CharacterTeleportRelativeEffect;
import com.brararix.core.effect.character.teleport.CharacterTeleportRelativeEffectIniField;
import com.brararix.core.effect.character.teleport.CharacterTeleportSpecificEffect;
import com.brararix.core.effect.character.teleport.CharacterTeleportSpecificEffectIniField;
import com.brararix.core.effect.character.teleport.PlayerTeleportFromBossLostEffect;
import com.brararix.core.effect.character.teleport.PlayerTeleportFromBossWonEffect;
import com.brararix.core.effect.character.teleport.PlayerTeleportToBossEffect;
import com.brararix.core.effect.character.teleport.PlayerTeleportToBossEffectIniField;
import com.brararix.core.effect.character.turn.CharacterTurnPayRangedAttackEffect;
import com.brararix.core.effect.character.turn.CharacterTurnPayRangedAttackEffectIniField;
import com.brararix.core.effect.character.turn.CharacterTurnSpendEffect;
import com.brararix.core.effect.character.turn.CharacterTurnSpendEffectIniField;
import com.brararix.core.effect.compound.CompoundEffect;
import com.brararix.core.effect.compound.CompoundEffectIniField;
import com.brararix.core.effect.cosmetic.CosmeticUnlockEffect;
import com.brararix.core.effect.cosmetic.CosmeticUnlockIniField;
import com.brararix.core.effect.cosmetic.CustomizationUnlockEffect;
import com.brararix.core.effect.cosmetic.CustomizationUnlockIniField;
import com.brararix.core.effect.damage.DamageTempBoostEffect;
import com.brararix.core.effect.damage.DamageTempBoostEffectIniField;
import com.brararix.core.effect.damage.DealDamageEffect;
import com.brararix.core.effect.damage.DealDamageEffectIniField;
import com.brararix.core.effect.damage.DealMagicDamageEffect;
import com.brararix.core.effect.damage.DealMagicDamageEffectIniField;
import com.brararix.core.effect.damage.DealMeleeDamageEffect;
import com.brararix.core.effect.damage.DealRangedDamageEffect;
import com.brararix.core.effect.decorator.DecoratorAddIfNotExistsEffect;
import com.brararix.core.effect.decorator.DecoratorAddIfNotExistsEffectIniField;
import com.brararix.core.effect.decorator.DecoratorAddIfRestrictionEffect;
import com.brararix.core.effect.decorator.DecoratorAddIfRestrictionIniField;
import com.brararix.core.effect.decorator.DecoratorAddOrRemoveEffect;
import com.brararix.core.effect.decorator.DecoratorAddOrRemoveEffectIniField;
import com.brararix.core.effect.decorator.DecoratorBurnEffect;
import com.brararix.core.effect.decorator.DecoratorBurnEffectIniField;
import com.brararix.core.effect.decorator.DecoratorDestroyEffect;
import com.brararix.core.effect.decorator.DecoratorDestroyEffectIniField;
import com.brararix.core.effect.decorator.DecoratorExistsCheckEffect;
import com.brararix.core.effect.decorator.DecoratorExistsCheckEffectIniField;
import com.brararix.core.effect.decorator.DecoratorExistsInChunkEffect;
import com.brararix.core.effect.decorator.DecoratorExistsInChunkEffectIniField;
import com.brararix.core.effect.decorator.DecoratorFindAndRunEffect;
import com.brararix.core.effect.decorator.DecoratorFindAndRunIniField;
import com.brararix.core.effect.decorator.DecoratorRemoveByTagsEffect;
import com.brararix.core.effect.decorator.DecoratorRemoveByTagsIniField;
import com.brararix.core.effect.decorator.DecoratorReplaceEffect;
import com.brararix.core.effect.decorator.DecoratorReplaceEffectIniField;
import com.brararix.core.effect.decorator.DecoratorReplaceInChunkEffect;
import com.brararix.core.effect.decorator.DecoratorReplaceSingleEffectIniField;
import com.brararix.core.effect.decorator.DecoratorReplaceSingleInChunkEffect;
import com.brararix.core.effect.decorator.DecoratorSpecificExistsCheckEffect;
import com.brararix.core.effect.decorator.DecoratorSpecificExistsCheckIniField;
import com.brararix.core.effect.device.DeviceShowSoftwareLicensesEffect;
import com.brararix.core.effect.device.DeviceVibrateEffect;
import com.brararix.core.effect.device.DeviceVibrateEffectIniField;
import com.brararix.core.effect.direction.DirectionalEffect;
import com.brararix.core.effect.direction.DirectionalEffectIniField;
import com.brararix.core.effect.direction.ForwardDirectionEffect;
import com.brararix.core.effect.direction.ForwardDirectionEffectIniField;
import com.brararix.core.effect.discovered.DecoratorDiscoverHiddenEffect;
import com.brararix.core.effect.discovered.DiscoveredClearAllEffect;
import com.brararix.core.effect.discovered.DiscoveredClearAllEffectIniField;
import com.brararix.core.effect.discovered.DiscoveredSetTileEffect;
import com.brararix.core.effect.discovered.DiscoveredSetTileEffectIniField;
import com.brararix.core.effect.discovered.DiscoveredSetTileRadiusEffect;
import com.brararix.core.effect.discovered.DiscoveredSetTileRadiusEffectIniField;
import com.brararix.core.effect.distance.BiomeDistanceEffect;
import com.brararix.core.effect.distance.BiomeDistanceEffectIniField;
import com.brararix.core.effect.engine.EngineModeSetEffect;
import com.brararix.core.effect.engine.EngineModeSetEffectIniField;
import com.brararix.core.effect.engine.EngineShutdownEffect;
import com.brararix.core.effect.ephemera.EphemeraKillCharacterEphemeraEffect;
import com.brararix.core.effect.ephemera.EphemeraKillCharacterEphemeraEffectIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnCharacterEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnCharacterEffectIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnCharacterTextEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnCharacterTextEffectIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnEffectIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnFloatingEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnFloatingIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnFlowDestructibleEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnFlowDestructibleIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnFlowEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnFlowEffectIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnFlowVisibleEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnFlowVisibleIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnKeyValueText;
import com.brararix.core.effect.ephemera.EphemeraSpawnKeyValueTextIniField;
import com.brararix.core.effect.ephemera.EphemeraSpawnRandomInTileEffect;
import com.brararix.core.effect.ephemera.EphemeraSpawnRandomInTileIniField;
import com.brararix.core.effect.event.EventRunEffect;
import com.brararix.core.effect.event.EventRunEffectIniField;
import com.brararix.core.effect.fire.FireMarkTileEffect;
import com.brararix.core.effect.fire.FireMarkTileEffectIniField;
import com.brararix.core.effect.fire.FireSpreadAdjacentEffect;
import com.brararix.core.effect.fire.FireSpreadAdjacentEffectIniField;
import com.brararix.core.effect.game.MemoryWarnIfLowEffect;
import com.brararix.core.effect.game.MemoryWarnIfLowEffectIniField;
import com.brararix.core.effect.game.ReleaseConditionalEffect;
import com.brararix.core.effect.game.ReleaseConditionalIniField;
import com.brararix.core.effect.game.SaveCurrentGameEffect;
import com.brararix.core.effect.game.SaveCurrentGameIfNotTooSoonEffect;
import com.brararix.core.effect.game.SaveSlotDeleteAndRestartEffect;
import com.brararix.core.effect.game.SaveSlotDeleteAndRestartEffectIniField;
import com.brararix.core.effect.game.SaveSlotLoadEffect;
import com.brararix.core.effect.game.SaveSlotRestartEffect;
import com.brararix.core.effect.game.SaveSlotUsedEffect;
import com.brararix.core.effect.game.SaveSlotUsedEffectIniField;
import com.brararix.core.effect.game.SavedSlotIniField;
import com.brararix.core.effect.generation.GenerationScheduleEffect;
import com.brararix.core.effect.generation.GenerationScheduleEffectIniField;
import com.brararix.core.effect.ifthen.IfPathableEffect;
import com.brararix.core.effect.ifthen.IfPathableIniField;
import com.brararix.core.effect.ifthen.IfThenEffect;
import com.brararix.core.effect.ifthen.IfThenEffectIniField;
import com.brararix.core.effect.item.AimItemFromInventoryThrowAndRunEffect;
import com.brararix.core.effect.item.AimItemFromInventoryThrowAndRunEffectIniField;
import com.brararix.core.effect.item.AimItemFromInventoryThrowEffect;
import com.brararix.core.effect.item.AimItemFromInventoryThrowEffectIniField;
import com.brararix.core.effect.item.ItemBurnEffect;
import com.brararix.core.effect.item.ItemBurnEffectIniField;
import com.brararix.core.effect.item.ItemCostEffect;
import com.brararix.core.effect.item.ItemCostEffectIniField;
import com.brararix.core.effect.item.ItemCouldAddEffect;
import com.brararix.core.effect.item.ItemCouldAddEffectIniField;
import com.brararix.core.effect.item.ItemCreateAndAddToInventoryEffect;
import com.brararix.core.effect.item.ItemCreateAndAddToInventoryEffectIniField;
import com.brararix.core.effect.item.ItemCreateAndThrowByTag;
import com.brararix.core.effect.item.ItemCreateAndThrowByTagIniField;
import com.brararix.core.effect.item.ItemCreateAndThrowEffect;
import com.brararix.core.effect.item.ItemCreateAndThrowEffectIniField;
import com.brararix.core.effect.item.ItemCreateAndThrowRandomEffect;
import com.brararix.core.effect.item.ItemCreateAndThrowRandomEffectIniField;
import com.brararix.core.effect.item.ItemDestroyInTileEffect;
import com.brararix.core.effect.item.ItemDestroyInTileEffectIniField;
import com.brararix.core.effect.item.ItemDiscoverGearEffect;
import com.brararix.core.effect.item.ItemDiscoverInBagEffect;
import com.brararix.core.effect.item.ItemDiscoverInBagEffectIniField;
import com.brararix.core.effect.item.ItemDiscoverScrollOrPotionEffect;
import com.brararix.core.effect.item.ItemDiscoverScrollOrPotionEffectIniField;
import com.brararix.core.effect.item.ItemEnchantEffect;
import com.brararix.core.effect.item.ItemEnchantEffectIniField;
import com.brararix.core.effect.item.ItemIsEquippedEffect;
import com.brararix.core.effect.item.ItemIsHeldEffect;
import com.brararix.core.effect.item.ItemIsHeldEffectIniField;
import com.brararix.core.effect.item.ItemMatchPlayerLevelEffect;
import com.brararix.core.effect.item.ItemRemoveAllEnchants;
import com.brararix.core.effect.item.ItemRemoveAllEnchantsIniField;
import com.brararix.core.effect.item.ItemRemoveEffect;
import com.brararix.core.effect.item.ItemRemoveIniField;
import com.brararix.core.effect.item.ItemSetEnchantmentInTile;
import com.brararix.core.effect.item.ItemSetEnchantmentInTileIniField;
import com.brararix.core.effect.item.ItemThrowWithEffect;
import com.brararix.core.effect.item.ItemThrowWithEffectIniField;
import com.brararix.core.effect.item.ItemWithTagsEquippedEffect;
import com.brararix.core.effect.item.ItemWithTagsEquippedEffectIniField;
import com.brararix.core.effect.item.SelectedInventoryItemDestroyEffect;
import com.brararix.core.effect.item.SelectedInventoryItemDestroyEffectIniField;
import com.brararix.core.effect.light.DynamicLightRecalculateEffect;
import com.brararix.core.effect.light.FadeLightEffect;
import com.brararix.core.effect.light.FadeLightEffectIniField;
import com.brararix.core.effect.light.GlobalLightResetEffect;
import com.brararix.core.effect.light.GlobalLightSetEffect;
import com.brararix.core.effect.light.NotVisibleLightResetEffect;
import com.brararix.core.effect.light.NotVisibleLightSetEffect;
import com.brararix.core.effect.light.StaticLightRecalculateEffect;
import com.brararix.core.effect.light.base.ResetLightEffectBaseIniField;
import com.brararix.core.effect.light.base.SetLightBaseIniField;
import com.brararix.core.effect.live.LeaderBoardIniField;
import com.brararix.core.effect.live.LeaderBoardShowAllEffect;
import com.brararix.core.effect.live.LeaderBoardShowEffect;
import com.brararix.core.effect.live.LeaderBoardUpdateEffect;
import com.brararix.core.effect.log.LogWithColorsEffect;
import com.brararix.core.effect.log.LogWithColorsIniField;
import com.brararix.core.effect.log.LogWithVariablesEffect;
import com.brararix.core.effect.log.LogWithVariablesIniField;
import com.brararix.core.effect.log.LogWriteEffect;
import com.brararix.core.effect.log.LogWriteEffectIniField;
import com.brararix.core.effect.loot.LootDropEffect;
import com.brararix.core.effect.loot.LootDropIniField;
import com.brararix.core.effect.loot.LootDropPerBiomeEffect;
import com.brararix.core.effect.loot.LootDropPerBiomeIniField;
import com.brararix.core.effect.menu.InventorySetVisibleEffect;
import com.brararix.core.effect.menu.MenuHighlightShowEffect;
import com.brararix.core.effect.menu.MenuHighlightShowEffectIniField;
import com.brararix.core.effect.menu.MenuPopupEffect;
import com.brararix.core.effect.menu.MenuPopupEffectIniField;
import com.brararix.core.effect.menu.MenuRecalculateEffect;
import com.brararix.core.effect.menu.MenuRecalculateEffectIniField;
import com.brararix.core.effect.menu.MenuSetConfiguredVisibileEffect;
import com.brararix.core.effect.menu.MenuSetConfiguredVisibileEffectIniField;
import com.brararix.core.effect.menu.MenuSetHighlightMenuVisibleEffect;
import com.brararix.core.effect.menu.MenuSetHighlightMenuVisibleIniField;
import com.brararix.core.effect.menu.MenuSetHudVisibleEffect;
import com.brararix.core.effect.menu.MenuSetHudVisibleEffectIniField;
import com.brararix.core.effect.menu.MenuStandardToggleEffect;
import com.brararix.core.effect.menu.MenuStandardToggleEffectIniField;
import com.brararix.core.effect.menu.MenuToggleConfiguredIniField;
import com.brararix.core.effect.menu.MenuToggleConfiguredVisibility;
import com.brararix.core.effect.menu.QuickBarSetVisibleEffect;
import com.brararix.core.effect.menu.SetVisibleEffectIniField;
import com.brararix.core.effect.mode.GameModeChangeEffect;
import com.brararix.core.effect.mode.GameModeChangeEffectIniField;
import com.brararix.core.effect.npc.NpcAllEffect;
import com.brararix.core.effect.npc.NpcAllEffectIniField;
import com.brararix.core.effect.npc.NpcChangeHateListEffect;
import com.brararix.core.effect.npc.NpcChangeHateListIniField;
import com.brararix.core.effect.npc.NpcClearKnownPlayerEffect;
import com.brararix.core.effect.npc.NpcFindAndRunEffect;
import com.brararix.core.effect.npc.NpcFindAndRunEffectIniField;
import com.brararix.core.effect.npc.NpcKillEffect;
import com.brararix.core.effect.npc.NpcRecalculateActiveEffect;
import com.brararix.core.effect.npc.NpcRemoveEffect;
import com.brararix.core.effect.npc.NpcRemoveIniField;
import com.brararix.core.effect.npc.NpcReplaceEffect;
import com.brararix.core.effect.npc.NpcReplaceEffectIniField;
import com.brararix.core.effect.npc.NpcResetCooldownEffect;
import com.brararix.core.effect.npc.NpcResetCooldownIniField;
import com.brararix.core.effect.npc.NpcResetHateListEffect;
import com.brararix.core.effect.npc.NpcResetHateListIniField;
import com.brararix.core.effect.npc.NpcRoostEffect;
import com.brararix.core.effect.npc.NpcRoostEffectIniField;
import com.brararix.core.effect.npc.NpcSetAiFocusEffect;
import com.brararix.core.effect.npc.NpcSetAiFocusEffectIniField;
import com.brararix.core.effect.npc.NpcSetPlayerKnownEffect;
import com.brararix.core.effect.npc.NpcSheepStartEffect;
import com.brararix.core.effect.npc.NpcSheepStartIniField;
import com.brararix.core.effect.npc.NpcSheepStopEffect;
import com.brararix.core.effect.npc.NpcSheepStopIniField;
import com.brararix.core.effect.npc.NpcSpawnEffect;
import com.brararix.core.effect.npc.NpcSpawnEffectIniField;
import com.brararix.core.effect.npc.NpcSpawnOnDecoratorEffect;
import com.brararix.core.effect.npc.NpcSpawnOnDecoratorEffectIniField;
import com.brararix.core.effect.offset.EffectOffset;
import com.brararix.core.effect.offset.EffectOffsetIniField;
import com.brararix.core.effect.pattern.PatternCircleShadowcastEffect;
import com.brararix.core.effect.pattern.PatternCircleShadowcastIniField;
import com.brararix.core.effect.pattern.PatternConeEffect;
import com.brararix.core.effect.pattern.PatternConeIniField;
import com.brararix.core.effect.pattern.PatternConeRayCastEffect;
import com.brararix.core.effect.pattern.PatternConeRayCastIniField;
import com.brararix.core.effect.pattern.PatternDirectionalExplosionEffect;
import com.brararix.core.effect.pattern.PatternDirectionalExplosionEffectIniField;
import com.brararix.core.effect.pattern.PatternDirectionalRingEffect;
import com.brararix.core.effect.pattern.PatternDirectionalRingEffectIniField;
import com.brararix.core.effect.pattern.PatternExplosionEffect;
import com.brararix.core.effect.pattern.PatternExplosionEffectIniField;
import com.brararix.core.effect.pattern.PatternFillEffect;
import com.brararix.core.effect.pattern.PatternFillEffectIniField;
import com.brararix.core.effect.pattern.PatternItemEffect;
import com.brararix.core.effect.pattern.PatternItemEffectIniField;
import com.brararix.core.effect.pattern.PatternLineBetweenEffect;
import com.brararix.core.effect.pattern.PatternLineBetweenIniField;
import com.brararix.core.effect.pattern.PatternPerItemPatternEffect;
import com.brararix.core.effect.pattern.PatternPerItemPatternIniField;
import com.brararix.core.effect.pattern.PatternRandomPathableEffect;
import com.brararix.core.effect.pattern.PatternRandomPathableIniField;
import com.brararix.core.effect.pattern.PatternRectangleEffect;
import com.brararix.core.effect.pattern.PatternRectangleIniField;
import com.brararix.core.effect.player.PlayerAddXpEffect;
import com.brararix.core.effect.player.PlayerAddXpEffectIniField;
import com.brararix.core.effect.player.PlayerEventAtPlayerEffect;
import com.brararix.core.effect.player.PlayerEventAtPlayerEffectIniField;
import com.brararix.core.effect.player.PlayerMoveToRandomSpawnEffect;
import com.brararix.core.effect.player.PlayerMoveToRandomSpawnEffectIniField;
import com.brararix.core.effect.player.PlayerMoveToSpecificSpawnEffect;
import com.brararix.core.effect.player.PlayerMoveToSpecificSpawnIniField;
import com.brararix.core.effect.player.PlayerSetAltOnDeathEffect;
import com.brararix.core.effect.player.PlayerSetAltOnDeathIniField;
import com.brararix.core.effect.player.PlayerSetRenderedEffect;
import com.brararix.core.effect.player.PlayerSetRenderedIniField;
import com.brararix.core.effect.player.PlayerVisibilityUpdateEffect;
import com.brararix.core.effect.player.PlayerVisibilityUpdateEffectIniField;
import com.brararix.core.effect.projectile.ProjectileEffect;
import com.brararix.core.effect.projectile.ProjectileEffectIniField;
import com.brararix.core.effect.random.RandomListEffect;
import com.brararix.core.effect.random.RandomListEffectIniField;
import com.brararix.core.effect.random.RandomTwoEffect;
import com.brararix.core.effect.random.RandomTwoEffectIniField;
import com.brararix.core.effect.resource.DynamicResourceAddEffect;
import com.brararix.core.effect.resource.DynamicResourceAddEffectIniField;
import com.brararix.core.effect.resource.DynamicResourceTempAddEffect;
import com.brararix.core.effect.resource.DynamicResourceTempAddIniField;
import com.brararix.core.effect.resource.ResourceAddEffect;
import com.brararix.core.effect.resource.ResourceAddEffectIniField;
import com.brararix.core.effect.resource.ResourceCheckEffect;
import com.brararix.core.effect.resource.ResourceCheckEffectIniField;
import com.brararix.core.effect.resource.ResourceCostAnyResourceEffect;
import com.brararix.core.effect.resource.ResourceCostAnyResourceEffectIniField;
import com.brararix.core.effect.resource.ResourceCostEffect;
import com.brararix.core.effect.resource.ResourceCostEffectIniField;
import com.brararix.core.effect.resource.ResourceCostResourceEffect;
import com.brararix.core.effect.resource.ResourceCostResourceEffectIniField;
import com.brararix.core.effect.resource.ResourceSetEffect;
import com.brararix.core.effect.resource.ResourceSetEffectIniField;
import com.brararix.core.effect.resource.ResourceTempAddEffect;
import com.brararix.core.effect.resource.ResourceTempAddIniField;
import com.brararix.core.effect.restart.GameEraseAndRegenerateEffect;
import com.brararix.core.effect.stat.PlayerStatisticIncrementEffect;
import com.brararix.core.effect.stat.PlayerStatisticIncrementEffectIniField;
import com.brararix.core.effect.stat.PlayerStatisticSetEffect;
import com.brararix.core.effect.tutorial.TutorialConditionalEffect;
import com.brararix.core.effect.tutorial.TutorialConditionalIniField;
import com.brararix.core.effect.tutorial.TutorialSetFlagEffect;
import com.brararix.core.effect.tutorial.TutorialSetFlagIniField;
import com.brararix.core.effect.version.ReleaseNotesShowEffect;
import com.brararix.core.effect.version.ReleaseNotesShowIniField;
import com.brararix.core.effect.view.CameraCenterEffect;
import com.brararix.core.effect.view.CameraCenterEffectIniField;
import com.brararix.core.effect.view.CameraCenterOnPlayerEffect;
import com.brararix.core.effect.view.CameraLerpToExactEffect;
import com.brararix.core.effect.view.CameraLerpToExactIniField;
import com.brararix.core.effect.view.CameraLerpToTargetEffect;
import com.brararix.core.effect.view.CameraLerpToTargetIniField;
import com.brararix.core.effect.view.CameraLerpToZoomEffect;
import com.brararix.core.effect.view.CameraLerpToZoomIniField;
import com.brararix.core.effect.view.CameraSetXyzEffect;
import com.brararix.core.effect.view.CameraSetXyzIniField;
import com.brararix.core.effect.view.CameraShakeEffect;
import com.brararix.core.effect.view.CameraShakeEffectIniField;
import com.brararix.core.effect.view.CameraZoomAddEffect;
import com.brararix.core.effect.view.CameraZoomAddEffectIniField;
import com.brararix.core.effect.view.CameraZoomResetEffect;
import com.brararix.core.effect.web.WebsiteOpenEffect;
import com.brararix.core.effect.xp.XpDropEffect;
import com.brararix.core.effect.xp.XpDropIniField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declaration order fixes values() and ordinal(), while the static block orders by getName()
 * ignoring case; the two differ in places, for example the NPC_* constants sit before ITEM_*, so
 * inserting a constant mid-list shifts the ordinal of every later one without changing name order.
 */
public enum StandardTileEffectDefinition {

    /**
     * Each constant calls the private constructor once during class initialisation, before the
     * static block runs, so name and key are already filled when sorting and mapping read them.
     * The key for this constant is whatever AbilityStartOrStopEffect returns from getTypeGuid, so
     * findByKey needs that GUID, not the text ABILITY_START_OR_STOP_EFFECT.
     */
    ABILITY_START_OR_STOP_EFFECT(
            new AbilityStartOrStopEffect(),
            AbilityStartOrStopIniField.class
    ),
    /**
     * This constant and the next hold different effect classes and different config classes, so
     * each stays reachable through findByKey only while the two effects report different type
     * GUIDs.
     */
    AIM_ITEM_FROM_INVENTORY_THROW(
            new AimItemFromInventoryThrowEffect(),
            AimItemFromInventoryThrowEffectIniField.class
    ),
    /**
     * Reached through findByKey by AimItemFromInventoryThrowAndRunEffect's GUID; the effect
     * instance is created once here and lives as long as the enum class.
     */
    AIM_ITEM_FROM_INVENTORY_THROW_AND_RUN(
            new AimItemFromInventoryThrowAndRunEffect(),
            AimItemFromInventoryThrowAndRunEffectIniField.class
    ),
    /**
     * getName() and toString() for this constant report AlbumPlayOrSkipEffect's simple name, while
     * Enum.name() and valueOf() still use ALBUM_PLAY_OR_SKIP.
     */
    ALBUM_PLAY_OR_SKIP(
            new AlbumPlayOrSkipEffect(),
            AlbumPlayOrSkipEffectIniField.class
    ),
    /**
     * The AltarSacrificeEffect built here is the template that getTileEffect copies on every call.
     */
    ALTAR_SACRIFICE_EFFECT(
            new AltarSacrificeEffect(),
            AltarSacrificeEffectIniField.class
    ),
    /**
     * Listed by declaration position here, but placed in sortedValues by the name
     * AnalyticsFireEvent reports, compared without regard to case.
     */
    ANALYTICS_FIRE_EVENT(
            new AnalyticsFireEvent(),
            AnalyticsFireEventIniField.class
    ),
    /**
     * Keyed in valuesByKey by AttributeAddEffect's type GUID.
     */
    ATTRIBUTE_ADD(
            new AttributeAddEffect(),
            AttributeAddEffectIniField.class
    ),
    /**
     * The AudioEnableEffect created here is never returned directly by getTileEffect, only its
     * copy().
     */
    AUDIO_ENABLE(
            new AudioEnableEffect(),
            AudioEnableEffectIniField.class
    ),
    /**
     * The three BACKGROUND_TILE_* constants that follow each pair a distinct effect with a
     * distinct config class; none of them shares a config class.
     */
    BACKGROUND_TILE_REPLACE(
            new BackgroundTileReplaceEffect(),
            BackgroundTileReplaceEffectIniField.class
    ),
    /**
     * Keyed by BackgroundTileSetEffect's GUID; a duplicate GUID from another effect would replace
     * one of the two map entries.
     */
    BACKGROUND_TILE_SET(
            new BackgroundTileSetEffect(),
            BackgroundTileSetEffectIniField.class
    ),
    /**
     * The config class here is BackgroundTileSetSetIniField, whose name breaks the
     * ...EffectIniField pattern used by its neighbours.
     */
    BACKGROUND_TILE_SET_SET(
            new BackgroundTileSetSetEffect(),
            BackgroundTileSetSetIniField.class
    ),
    /**
     * Declared after BACKGROUND_TILE_SET_SET, but its position in sortedValues depends only on the
     * name the effect reports.
     */
    BACKGROUND_TILE_SET_IF_EMPTY(
            new BackgroundTileSetIfEmptyEffect(),
            BackgroundTileSetIfEmptyEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by BiomeDistanceEffect's type GUID.
     */
    BIOME_DISTANCE(
            new BiomeDistanceEffect(),
            BiomeDistanceEffectIniField.class
    ),
    /**
     * The CAMERA_* group runs to CAMERA_ZOOM; two of its members take the shared
     * NameOnlyTileEffectIniField config class instead of their own.
     */
    CAMERA_CENTER(
            new CameraCenterEffect(),
            CameraCenterEffectIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class, the same one passed for
     * CAMERA_RESET_ZOOM, CHARACTER_SET_PATH, CHARACTER_TELEPORT and many other constants below.
     */
    CAMERA_CENTER_ON_PLAYER(
            new CameraCenterOnPlayerEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed by CameraLerpToExactEffect's GUID; its config class is used by no other constant.
     */
    CAMERA_LERP_TO_EXACT(
            new CameraLerpToExactEffect(),
            CameraLerpToExactIniField.class
    ),
    /**
     * CameraLerpToTargetEffect is created once here; each getTileEffect call copies it.
     */
    CAMERA_LERP_TO_TARGET(
            new CameraLerpToTargetEffect(),
            CameraLerpToTargetIniField.class
    ),
    /**
     * The lerp-to-zoom effect has its own config class, unlike CAMERA_RESET_ZOOM below.
     */
    CAMERA_LERP_TO_ZOOM(
            new CameraLerpToZoomEffect(),
            CameraLerpToZoomIniField.class
    ),
    /**
     * The constant name says RESET_ZOOM while the effect is CameraZoomResetEffect; getName() and
     * toString() report the effect's simple name, not the constant's.
     */
    CAMERA_RESET_ZOOM(
            new CameraZoomResetEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by CameraSetXyzEffect's type GUID.
     */
    CAMERA_SET_XYZ(
            new CameraSetXyzEffect(),
            CameraSetXyzIniField.class
    ),
    /**
     * Its place in sortedValues follows the name CameraShakeEffect reports, compared without
     * regard to case.
     */
    CAMERA_SHAKE(
            new CameraShakeEffect(),
            CameraShakeEffectIniField.class
    ),
    /**
     * The constant is CAMERA_ZOOM but the effect is CameraZoomAddEffect, so lookups by the
     * displayed name and by the constant name use different strings.
     */
    CAMERA_ZOOM(
            new CameraZoomAddEffect(),
            CameraZoomAddEffectIniField.class
    ),
    /**
     * The CHARACTER_* constants are not all in alphabetical order, for example
     * PERFORM_MELEE_ATTACK sits between FACTION_CHECK and FORCE_DROP_ITEM; sortedValues reorders
     * them by reported name anyway.
     */
    CHARACTER_CANCEL_ACTION(
            new CharacterCancelActionEffect(),
            CharacterCancelActionIniField.class
    ),
    /**
     * The config class here is CharacterClearAllIniField, whose name is shorter than the effect
     * class CharacterClearAllInventory.
     */
    CHARACTER_CLEAR_ALL_INVENTORY(
            new CharacterClearAllInventory(),
            CharacterClearAllIniField.class
    ),
    /**
     * Shares CharacterEffectAddOrRemoveIniField with CHARACTER_EFFECT_REMOVE, so a change to that
     * class reaches both constants.
     */
    CHARACTER_EFFECT_ADD(
            new CharacterEffectAdd(),
            CharacterEffectAddOrRemoveIniField.class
    ),
    /**
     * Uses the same config class as CHARACTER_EFFECT_ADD; the two constants differ only in which
     * effect class they hold.
     */
    CHARACTER_EFFECT_REMOVE(
            new CharacterEffectRemove(),
            CharacterEffectAddOrRemoveIniField.class
    ),
    /**
     * Removing all character effects has its own config class, separate from the add-or-remove
     * pair above.
     */
    CHARACTER_EFFECT_REMOVE_ALL(
            new CharacterEffectRemoveAll(),
            CharacterEffectRemoveAllIniField.class
    ),
    /**
     * Keyed by CharacterFacePlayerEffect's type GUID.
     */
    CHARACTER_FACE_PLAYER(
            new CharacterFacePlayerEffect(),
            CharacterFacePlayerIniField.class
    ),
    /**
     * CharacterFaceTowardsEffect is built once here and copied per getTileEffect call.
     */
    CHARACTER_FACE_TOWARDS(
            new CharacterFaceTowardsEffect(),
            CharacterFaceTowardsIniField.class
    ),
    /**
     * The effect class CharacterFactionCheck lacks the Effect suffix, so getName() reports
     * whatever that class's getSimpleName returns.
     */
    CHARACTER_FACTION_CHECK(
            new CharacterFactionCheck(),
            CharacterFactionCheckIniField.class
    ),
    /**
     * Declared out of alphabetical order among the CHARACTER_* constants; only ordinal() depends
     * on where it sits.
     */
    CHARACTER_PERFORM_MELEE_ATTACK(
            new CharacterPerformMeleeAttack(),
            CharacterPerformMeleeAttackIniField.class
    ),
    /**
     * Keyed in valuesByKey by CharacterForceDropItemEffect's GUID.
     */
    CHARACTER_FORCE_DROP_ITEM(
            new CharacterForceDropItemEffect(),
            CharacterForceDropItemEffectIniField.class
    ),
    /**
     * The constant omits the word CHECK that appears in the effect class, so getName() and name()
     * differ here.
     */
    CHARACTER_INVENTORY_EMPTY(
            new CharacterInventoryEmptyCheckEffect(),
            CharacterInventoryEmptyCheckEffectIniField.class
    ),
    /**
     * Same naming split as CHARACTER_INVENTORY_EMPTY: the constant omits CHECK, the effect and
     * config classes include it.
     */
    CHARACTER_INVENTORY_FULL(
            new CharacterInventoryFullCheckEffect(),
            CharacterInventoryFullCheckEffectIniField.class
    ),
    /**
     * Keyed by CharacterKillEffect's type GUID.
     */
    CHARACTER_KILL(
            new CharacterKillEffect(),
            CharacterKillEffectIniField.class
    ),
    /**
     * CharacterPickupItemEffect is the template copied on each getTileEffect call.
     */
    CHARACTER_PICKUP_ITEM(
            new CharacterPickupItemEffect(),
            CharacterPickupItemEffectIniField.class
    ),
    /**
     * Declared after CHARACTER_PICKUP_ITEM, apart from the melee attack constant above; only
     * ordinal() reflects that gap.
     */
    CHARACTER_PERFORM_RANGED_ATTACK(
            new CharacterPerformRangedAttack(),
            CharacterPerformRangedAttackIniField.class
    ),
    /**
     * Keyed in valuesByKey by CharacterSetDirectionEffect's GUID.
     */
    CHARACTER_SET_DIRECTION(
            new CharacterSetDirectionEffect(),
            CharacterSetDirectionIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class instead of a class of its own.
     */
    CHARACTER_SET_PATH(
            new CharacterSetPathEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Shares CharacterSetStateTypeIniField with CHARACTER_SET_STATE_KEEP_DIRECTION.
     */
    CHARACTER_SET_STATE(
            new CharacterSetStateType(),
            CharacterSetStateTypeIniField.class
    ),
    /**
     * Reuses the config class of CHARACTER_SET_STATE; only the effect class differs.
     */
    CHARACTER_SET_STATE_KEEP_DIRECTION(
            new CharacterSetStateKeepDirection(),
            CharacterSetStateTypeIniField.class
    ),
    /**
     * The constant says RELATIVE_STATE_DIRECTION while the effect is
     * CharacterSetStateDirectionRelative; getName() reports the effect's simple name.
     */
    CHARACTER_SET_RELATIVE_STATE_DIRECTION(
            new CharacterSetStateDirectionRelative(),
            CharacterSetStateDirectionRelativeIniField.class
    ),
    /**
     * Keyed by CharacterTagCheckExistsEffect's type GUID.
     */
    CHARACTER_TAG_CHECK_EXISTS(
            new CharacterTagCheckExistsEffect(),
            CharacterTagCheckExistsIniField.class
    ),
    /**
     * Plain teleport takes the shared NameOnlyTileEffectIniField, while the relative and specific
     * teleports below each have their own config class.
     */
    CHARACTER_TELEPORT(
            new CharacterTeleportEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by CharacterTeleportRelativeEffect's GUID.
     */
    CHARACTER_TELEPORT_RELATIVE(
            new CharacterTeleportRelativeEffect(),
            CharacterTeleportRelativeEffectIniField.class
    ),
    /**
     * CharacterTeleportSpecificEffect is created once and copied on each getTileEffect call.
     */
    CHARACTER_TELEPORT_SPECIFIC(
            new CharacterTeleportSpecificEffect(),
            CharacterTeleportSpecificEffectIniField.class
    ),
    /**
     * Keyed by CharacterTurnPayRangedAttackEffect's type GUID.
     */
    CHARACTER_TURN_PAY_RANGED_ATTACK(
            new CharacterTurnPayRangedAttackEffect(),
            CharacterTurnPayRangedAttackEffectIniField.class
    ),
    /**
     * The CharacterTurnSpendEffect built here lives as long as the enum class.
     */
    CHARACTER_TURN_SPEND(
            new CharacterTurnSpendEffect(),
            CharacterTurnSpendEffectIniField.class
    ),
    /**
     * Keyed by CompoundEffect's GUID; the constant holds a single CompoundEffect that
     * getTileEffect copies.
     */
    COMPOUND_EFFECT(
            new CompoundEffect(),
            CompoundEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by CosmeticUnlockEffect's type GUID.
     */
    COSMETIC_UNLOCK_EFFECT(
            new CosmeticUnlockEffect(),
            CosmeticUnlockIniField.class
    ),
    /**
     * Its config class is CustomizationUnlockIniField, separate from the cosmetic unlock's class
     * above.
     */
    CUSTOMIZATION_UNLOCK_EFFECT(
            new CustomizationUnlockEffect(),
            CustomizationUnlockIniField.class
    ),
    /**
     * Keyed by DamageTempBoostEffect's GUID.
     */
    DAMAGE_TEMP_BOOST(
            new DamageTempBoostEffect(),
            DamageTempBoostEffectIniField.class
    ),
    /**
     * The DEAL_* group: DEAL_DAMAGE and DEAL_MAGIC_DAMAGE have their own config classes, the melee
     * and ranged ones use the shared NameOnlyTileEffectIniField.
     */
    DEAL_DAMAGE(
            new DealDamageEffect(),
            DealDamageEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by DealMagicDamageEffect's type GUID.
     */
    DEAL_MAGIC_DAMAGE(
            new DealMagicDamageEffect(),
            DealMagicDamageEffectIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, as does DEAL_RANGED_DAMAGE below.
     */
    DEAL_MELEE_DAMAGE(
            new DealMeleeDamageEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Shares NameOnlyTileEffectIniField with DEAL_MELEE_DAMAGE and the other constants that use
     * it.
     */
    DEAL_RANGED_DAMAGE(
            new DealRangedDamageEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * The DECORATOR_* constants run to DECORATOR_SOUND_EFFECT_PLAY; each decorator effect is a
     * separate instance, so none share state through this enum.
     */
    DECORATOR_ADD_IF_NOT_EXISTS(
            new DecoratorAddIfNotExistsEffect(),
            DecoratorAddIfNotExistsEffectIniField.class
    ),
    /**
     * Keyed by DecoratorAddOrRemoveEffect's GUID.
     */
    DECORATOR_ADD_OR_REMOVE(
            new DecoratorAddOrRemoveEffect(),
            DecoratorAddOrRemoveEffectIniField.class
    ),
    /**
     * The constant is DECORATOR_ADD_RESTRICTION while the effect is
     * DecoratorAddIfRestrictionEffect, so getName() and name() differ.
     */
    DECORATOR_ADD_RESTRICTION(
            new DecoratorAddIfRestrictionEffect(),
            DecoratorAddIfRestrictionIniField.class
    ),
    /**
     * DecoratorBurnEffect is the template copied per getTileEffect call.
     */
    DECORATOR_BURN(
            new DecoratorBurnEffect(),
            DecoratorBurnEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by DecoratorDestroyEffect's type GUID.
     */
    DECORATOR_DESTROY(
            new DecoratorDestroyEffect(),
            DecoratorDestroyEffectIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    DECORATOR_DISCOVER_HIDDEN(
            new DecoratorDiscoverHiddenEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * The constant drops CHECK from the effect name DecoratorExistsCheckEffect.
     */
    DECORATOR_EXISTS(
            new DecoratorExistsCheckEffect(),
            DecoratorExistsCheckEffectIniField.class
    ),
    /**
     * Declared between DECORATOR_EXISTS and DECORATOR_EXISTS_IN_CHUNK; sortedValues places it by
     * the name its effect reports.
     */
    DECORATOR_SPECIFIC_EXISTS(
            new DecoratorSpecificExistsCheckEffect(),
            DecoratorSpecificExistsCheckIniField.class
    ),
    /**
     * Keyed by DecoratorExistsInChunkEffect's GUID.
     */
    DECORATOR_EXISTS_IN_CHUNK(
            new DecoratorExistsInChunkEffect(),
            DecoratorExistsInChunkEffectIniField.class
    ),
    /**
     * DecoratorFindAndRunEffect is created once here and copied on each getTileEffect call.
     */
    DECORATOR_FIND_AND_RUN(
            new DecoratorFindAndRunEffect(),
            DecoratorFindAndRunIniField.class
    ),
    /**
     * Keyed in valuesByKey by DecoratorRemoveByTagsEffect's type GUID.
     */
    DECORATOR_REMOVE_BY_TAGS(
            new DecoratorRemoveByTagsEffect(),
            DecoratorRemoveByTagsIniField.class
    ),
    /**
     * This constant is passed DecoratorReplaceSingleEffectIniField, while the two in-chunk replace
     * constants below are both passed DecoratorReplaceEffectIniField; the pairing is set per
     * constant, not by class name.
     */
    DECORATOR_REPLACE(
            new DecoratorReplaceEffect(),
            DecoratorReplaceSingleEffectIniField.class
    ),
    /**
     * Shares DecoratorReplaceEffectIniField with DECORATOR_REPLACE_SINGLE_IN_CHUNK.
     */
    DECORATOR_REPLACE_IN_CHUNK(
            new DecoratorReplaceInChunkEffect(),
            DecoratorReplaceEffectIniField.class
    ),
    /**
     * Although its effect is the single-in-chunk variant, it takes DecoratorReplaceEffectIniField,
     * the same class as DECORATOR_REPLACE_IN_CHUNK.
     */
    DECORATOR_REPLACE_SINGLE_IN_CHUNK(
            new DecoratorReplaceSingleInChunkEffect(),
            DecoratorReplaceEffectIniField.class
    ),
    /**
     * Declared among decorator constants, but its effect class lives in the audio package;
     * position here affects only ordinal().
     */
    DECORATOR_SOUND_EFFECT_PLAY(
            new DecoratorSoundEffectPlay(),
            DecoratorSoundEffectPlayIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    DEVICE_SHOW_SOFTWARE_LICENSES(
            new DeviceShowSoftwareLicensesEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed by DeviceVibrateEffect's type GUID.
     */
    DEVICE_VIBRATE(
            new DeviceVibrateEffect(),
            DeviceVibrateEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by DirectionalEffect's GUID.
     */
    DIRECTIONAL_EFFECT(
            new DirectionalEffect(),
            DirectionalEffectIniField.class
    ),
    /**
     * DiscoveredClearAllEffect is the template getTileEffect copies.
     */
    DISCOVERED_CLEAR_ALL(
            new DiscoveredClearAllEffect(),
            DiscoveredClearAllEffectIniField.class
    ),
    /**
     * Keyed by DiscoveredSetTileEffect's type GUID.
     */
    DISCOVERED_SET_TILE(
            new DiscoveredSetTileEffect(),
            DiscoveredSetTileEffectIniField.class
    ),
    /**
     * The radius variant has its own config class, separate from DISCOVERED_SET_TILE's.
     */
    DISCOVERED_SET_TILE_RADIUS(
            new DiscoveredSetTileRadiusEffect(),
            DiscoveredSetTileRadiusEffectIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, as does STATIC_LIGHT_RECALCULATE near the end of the list.
     */
    DYNAMIC_LIGHT_RECALCULATE(
            new DynamicLightRecalculateEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by DynamicResourceAddEffect's GUID.
     */
    DYNAMIC_RESOURCE_ADD(
            new DynamicResourceAddEffect(),
            DynamicResourceAddEffectIniField.class
    ),
    /**
     * DynamicResourceTempAddEffect is created once and copied on each getTileEffect call.
     */
    DYNAMIC_RESOURCE_TEMP_ADD(
            new DynamicResourceTempAddEffect(),
            DynamicResourceTempAddIniField.class
    ),
    /**
     * The effect class EffectOffset has no Effect suffix, so getName() reports whatever its
     * getSimpleName returns.
     */
    EFFECT_OFFSET(
            new EffectOffset(),
            EffectOffsetIniField.class
    ),
    /**
     * Keyed by EngineModeSetEffect's type GUID.
     */
    ENGINE_MODE_SET(
            new EngineModeSetEffect(),
            EngineModeSetEffectIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    ENGINE_SHUTDOWN(
            new EngineShutdownEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * The EPHEMERA_* constants run to EPHEMERA_SPAWN_KEY_VALUE_TEXT; each pairs a distinct effect
     * with a distinct config class.
     */
    EPHEMERA_KILL_CHARACTER_EPHEMERA(
            new EphemeraKillCharacterEphemeraEffect(),
            EphemeraKillCharacterEphemeraEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by EphemeraSpawnEffect's GUID.
     */
    EPHEMERA_SPAWN(
            new EphemeraSpawnEffect(),
            EphemeraSpawnEffectIniField.class
    ),
    /**
     * EphemeraSpawnRandomInTileEffect is created once here and copied per getTileEffect call.
     */
    EPHEMERA_SPAWN_RANDOM_IN_TILE(
            new EphemeraSpawnRandomInTileEffect(),
            EphemeraSpawnRandomInTileIniField.class
    ),
    /**
     * Keyed by EphemeraSpawnFloatingEffect's type GUID.
     */
    EPHEMERA_SPAWN_FLOATING(
            new EphemeraSpawnFloatingEffect(),
            EphemeraSpawnFloatingIniField.class
    ),
    /**
     * The three EPHEMERA_SPAWN_FLOW constants each have their own config class.
     */
    EPHEMERA_SPAWN_FLOW(
            new EphemeraSpawnFlowEffect(),
            EphemeraSpawnFlowEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by EphemeraSpawnFlowVisibleEffect's GUID.
     */
    EPHEMERA_SPAWN_FLOW_VISIBLE(
            new EphemeraSpawnFlowVisibleEffect(),
            EphemeraSpawnFlowVisibleIniField.class
    ),
    /**
     * Declared after the visible flow variant; only ordinal() depends on that.
     */
    EPHEMERA_SPAWN_FLOW_DESTRUCTIBLE(
            new EphemeraSpawnFlowDestructibleEffect(),
            EphemeraSpawnFlowDestructibleIniField.class
    ),
    /**
     * Keyed by EphemeraSpawnCharacterEffect's type GUID.
     */
    EPHEMERA_SPAWN_CHARACTER(
            new EphemeraSpawnCharacterEffect(),
            EphemeraSpawnCharacterEffectIniField.class
    ),
    /**
     * The constant word order is SPAWN_TEXT_CHARACTER while the effect is
     * EphemeraSpawnCharacterTextEffect; getName() reports the effect's simple name.
     */
    EPHEMERA_SPAWN_TEXT_CHARACTER(
            new EphemeraSpawnCharacterTextEffect(),
            EphemeraSpawnCharacterTextEffectIniField.class
    ),
    /**
     * The effect class EphemeraSpawnKeyValueText has no Effect suffix.
     */
    EPHEMERA_SPAWN_KEY_VALUE_TEXT(
            new EphemeraSpawnKeyValueText(),
            EphemeraSpawnKeyValueTextIniField.class
    ),
    /**
     * Keyed in valuesByKey by EventRunEffect's GUID.
     */
    EVENT_RUN(
            new EventRunEffect(),
            EventRunEffectIniField.class
    ),
    /**
     * FadeLightEffect has its own config class, unlike the global and not-visible light constants,
     * which share base config classes.
     */
    FADE_LIGHT_EFFECT(
            new FadeLightEffect(),
            FadeLightEffectIniField.class
    ),
    /**
     * Keyed by FireMarkTileEffect's type GUID.
     */
    FIRE_MARK_TILE(
            new FireMarkTileEffect(),
            FireMarkTileEffectIniField.class
    ),
    /**
     * FireSpreadAdjacentEffect is created once and copied per getTileEffect call.
     */
    FIRE_SPREAD_ADJACENT(
            new FireSpreadAdjacentEffect(),
            FireSpreadAdjacentEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by FlagAddRemoveEffect's GUID.
     */
    FLAG_ADD_REMOVE(
            new FlagAddRemoveEffect(),
            FlagAddRemoveEffectIniField.class
    ),
    /**
     * Declared before FLAG_CHECK; sortedValues ignores that and orders by reported name.
     */
    FLAG_TEMP_ADD(
            new FlagTempAddEffect(),
            FlagTempAddIniField.class
    ),
    /**
     * The constant is FLAG_CHECK while the effect is FlagCheckExistsEffect, so getName() and
     * name() differ.
     */
    FLAG_CHECK(
            new FlagCheckExistsEffect(),
            FlagCheckExistsEffectIniField.class
    ),
    /**
     * Keyed by ForwardDirectionEffect's type GUID.
     */
    FORWARD_DIRECTION(
            new ForwardDirectionEffect(),
            ForwardDirectionEffectIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    GAME_ERASE_AND_REGENERATE(
            new GameEraseAndRegenerateEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by GameModeChangeEffect's GUID.
     */
    GAME_MODE_CHANGE(
            new GameModeChangeEffect(),
            GameModeChangeEffectIniField.class
    ),
    /**
     * GenerationScheduleEffect is the template getTileEffect copies.
     */
    GENERATION_SCHEDULE(
            new GenerationScheduleEffect(),
            GenerationScheduleEffectIniField.class
    ),
    /**
     * Shares ResetLightEffectBaseIniField with NOT_VISIBLE_LIGHT_RESET.
     */
    GLOBAL_LIGHT_RESET(
            new GlobalLightResetEffect(),
            ResetLightEffectBaseIniField.class
    ),
    /**
     * Shares SetLightBaseIniField with NOT_VISIBLE_LIGHT_SET.
     */
    GLOBAL_LIGHT_SET(
            new GlobalLightSetEffect(),
            SetLightBaseIniField.class
    ),
    /**
     * Keyed by IfPathableEffect's type GUID.
     */
    IF_PATHABLE(
            new IfPathableEffect(),
            IfPathableIniField.class
    ),
    /**
     * IfThenEffect is created once here and copied on each getTileEffect call.
     */
    IF_THEN(
            new IfThenEffect(),
            IfThenEffectIniField.class
    ),
    /**
     * Shares SetVisibleEffectIniField with QUICK_BAR_SET_VISIBLE.
     */
    INVENTORY_SET_VISIBLE_EFFECT(
            new InventorySetVisibleEffect(),
            SetVisibleEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by KeyValueLoadAndSaveLocationEffect's GUID.
     */
    KEY_VALUE_LOAD_AND_SAVE_LOCATION(
            new KeyValueLoadAndSaveLocationEffect(),
            KeyValueLoadAndSaveLocationIniField.class
    ),
    /**
     * Keyed by KeyValueSetEffect's type GUID.
     */
    KEY_VALUE_SET(
            new KeyValueSetEffect(),
            KeyValueSetEffectIniField.class
    ),
    /**
     * Shares LeaderBoardIniField with LEADER_BOARD_UPDATE, while LEADER_BOARD_SHOW_ALL uses
     * NameOnlyTileEffectIniField.
     */
    LEADER_BOARD_SHOW(
            new LeaderBoardShowEffect(),
            LeaderBoardIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, unlike the other two leader board constants.
     */
    LEADER_BOARD_SHOW_ALL(
            new LeaderBoardShowAllEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Reuses LeaderBoardIniField from LEADER_BOARD_SHOW.
     */
    LEADER_BOARD_UPDATE(
            new LeaderBoardUpdateEffect(),
            LeaderBoardIniField.class
    ),
    /**
     * The three LOG_* constants are not in alphabetical order; sortedValues orders them by
     * reported name.
     */
    LOG_WITH_VARIABLES(
            new LogWithVariablesEffect(),
            LogWithVariablesIniField.class
    ),
    /**
     * Keyed in valuesByKey by LogWriteEffect's GUID.
     */
    LOG_WRITE(
            new LogWriteEffect(),
            LogWriteEffectIniField.class
    ),
    /**
     * LogWithColorsEffect is created once and copied per getTileEffect call.
     */
    LOG_WITH_COLORS(
            new LogWithColorsEffect(),
            LogWithColorsIniField.class
    ),
    /**
     * Keyed by LootDropEffect's type GUID.
     */
    LOOT_DROP(
            new LootDropEffect(),
            LootDropIniField.class
    ),
    /**
     * The per-biome loot drop has its own config class, separate from LOOT_DROP's.
     */
    LOOT_DROP_PER_BIOME(
            new LootDropPerBiomeEffect(),
            LootDropPerBiomeIniField.class
    ),
    /**
     * Keyed in valuesByKey by MemoryWarnIfLowEffect's GUID.
     */
    MEMORY_WARN_IF_LOW(
            new MemoryWarnIfLowEffect(),
            MemoryWarnIfLowEffectIniField.class
    ),
    /**
     * The effect and config class names here spell Visibile; getName() returns the effect's simple
     * name as it stands, so that spelling is what sorting and display use.
     */
    MENU_CONFIGURED_SET_VISIBLE(
            new MenuSetConfiguredVisibileEffect(),
            MenuSetConfiguredVisibileEffectIniField.class
    ),
    /**
     * The constant says CONFIGURED_TOGGLE while the effect is MenuToggleConfiguredVisibility;
     * getName() reports the effect's simple name.
     */
    MENU_CONFIGURED_TOGGLE(
            new MenuToggleConfiguredVisibility(),
            MenuToggleConfiguredIniField.class
    ),
    /**
     * Keyed by MenuHighlightShowEffect's type GUID.
     */
    MENU_HIGHLIGHT_SHOW(
            new MenuHighlightShowEffect(),
            MenuHighlightShowEffectIniField.class
    ),
    /**
     * MenuPopupEffect is the template getTileEffect copies.
     */
    MENU_POPUP(
            new MenuPopupEffect(),
            MenuPopupEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by MenuRecalculateEffect's GUID.
     */
    MENU_RECALCULATE(
            new MenuRecalculateEffect(),
            MenuRecalculateEffectIniField.class
    ),
    /**
     * Keyed by MenuSetHudVisibleEffect's type GUID.
     */
    MENU_SET_HUD_VISIBLE(
            new MenuSetHudVisibleEffect(),
            MenuSetHudVisibleEffectIniField.class
    ),
    /**
     * The constant says MENUS in the plural while the effect class says Menu.
     */
    MENU_SET_HIGHLIGHT_MENUS_VISIBLE(
            new MenuSetHighlightMenuVisibleEffect(),
            MenuSetHighlightMenuVisibleIniField.class
    ),
    /**
     * MenuStandardToggleEffect is created once and copied on each getTileEffect call.
     */
    MENU_STANDARD_TOGGLE(
            new MenuStandardToggleEffect(),
            MenuStandardToggleEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by MusicPlayEffect's GUID.
     */
    MUSIC_PLAY(
            new MusicPlayEffect(),
            MusicPlayEffectIniField.class
    ),
    /**
     * Keyed by MusicSetSilencedEffect's type GUID.
     */
    MUSIC_SET_SILENCED(
            new MusicSetSilencedEffect(),
            MusicSetSilencedEffectIniField.class
    ),
    /**
     * The constant is MUSIC_STOP_TRACK while the effect is MusicStopCurrent; it takes the shared
     * NameOnlyTileEffectIniField.
     */
    MUSIC_STOP_TRACK(
            new MusicStopCurrent(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * The NPC_* block here mixes with NOT_VISIBLE_LIGHT_* and precedes ITEM_*; declaration order
     * only affects ordinal(), not sortedValues.
     */
    NPC_CHANGE_HATE_LIST(
            new NpcChangeHateListEffect(),
            NpcChangeHateListIniField.class
    ),
    /**
     * The constant is NPC_CHECK_IN_CHUNK while the effect is NpcCheckInChunkForEffect, from the
     * character.check package.
     */
    NPC_CHECK_IN_CHUNK(
            new NpcCheckInChunkForEffect(),
            NpcCheckInChunkForIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    NPC_CLEAR_KNOWN_PLAYER(
            new NpcClearKnownPlayerEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by NpcFindAndRunEffect's GUID.
     */
    NPC_FIND_AND_RUN(
            new NpcFindAndRunEffect(),
            NpcFindAndRunEffectIniField.class
    ),
    /**
     * NPC_KILL takes NameOnlyTileEffectIniField, while CHARACTER_KILL above has its own config
     * class.
     */
    NPC_KILL(
            new NpcKillEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Reuses ResetLightEffectBaseIniField from GLOBAL_LIGHT_RESET.
     */
    NOT_VISIBLE_LIGHT_RESET(
            new NotVisibleLightResetEffect(),
            ResetLightEffectBaseIniField.class
    ),
    /**
     * Reuses SetLightBaseIniField from GLOBAL_LIGHT_SET.
     */
    NOT_VISIBLE_LIGHT_SET(
            new NotVisibleLightSetEffect(),
            SetLightBaseIniField.class
    ),
    /**
     * Declared after the light constants rather than first among NPC_*; only ordinal() reflects
     * that.
     */
    NPC_ALL(
            new NpcAllEffect(),
            NpcAllEffectIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    NPC_RECALCULATE_ACTIVE(
            new NpcRecalculateActiveEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed by NpcRemoveEffect's type GUID.
     */
    NPC_REMOVE(
            new NpcRemoveEffect(),
            NpcRemoveIniField.class
    ),
    /**
     * NpcReplaceEffect is created once and copied per getTileEffect call.
     */
    NPC_REPLACE(
            new NpcReplaceEffect(),
            NpcReplaceEffectIniField.class
    ),
    /**
     * The constant says COOLDOWNS in the plural while the effect class says Cooldown.
     */
    NPC_RESET_COOLDOWNS(
            new NpcResetCooldownEffect(),
            NpcResetCooldownIniField.class
    ),
    /**
     * Keyed in valuesByKey by NpcResetHateListEffect's GUID.
     */
    NPC_RESET_HATE_LIST(
            new NpcResetHateListEffect(),
            NpcResetHateListIniField.class
    ),
    /**
     * Keyed by NpcRoostEffect's type GUID.
     */
    NPC_ROOST(
            new NpcRoostEffect(),
            NpcRoostEffectIniField.class
    ),
    /**
     * NpcSetAiFocusEffect is the template getTileEffect copies.
     */
    NPC_SET_AI_FOCUS(
            new NpcSetAiFocusEffect(),
            NpcSetAiFocusEffectIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, as does NPC_CLEAR_KNOWN_PLAYER.
     */
    NPC_SET_PLAYER_KNOWN(
            new NpcSetPlayerKnownEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * The sheep start and stop constants each have their own config class.
     */
    NPC_SHEEP_START(
            new NpcSheepStartEffect(),
            NpcSheepStartIniField.class
    ),
    /**
     * Keyed in valuesByKey by NpcSheepStopEffect's GUID.
     */
    NPC_SHEEP_STOP(
            new NpcSheepStopEffect(),
            NpcSheepStopIniField.class
    ),
    /**
     * Keyed by NpcSpawnEffect's type GUID.
     */
    NPC_SPAWN(
            new NpcSpawnEffect(),
            NpcSpawnEffectIniField.class
    ),
    /**
     * The constant says AT_DECORATOR while the effect is NpcSpawnOnDecoratorEffect; getName()
     * reports the effect's simple name.
     */
    NPC_SPAWN_AT_DECORATOR(
            new NpcSpawnOnDecoratorEffect(),
            NpcSpawnOnDecoratorEffectIniField.class
    ),
    /**
     * The ITEM_* constants are declared after the NPC_* ones; sortedValues places them by reported
     * name regardless.
     */
    ITEM_BURN(
            new ItemBurnEffect(),
            ItemBurnEffectIniField.class
    ),
    /**
     * Keyed by ItemCostEffect's type GUID.
     */
    ITEM_COST(
            new ItemCostEffect(),
            ItemCostEffectIniField.class
    ),
    /**
     * ItemCouldAddEffect is created once and copied per getTileEffect call.
     */
    ITEM_COULD_ADD(
            new ItemCouldAddEffect(),
            ItemCouldAddEffectIniField.class
    ),
    /**
     * The constant is ITEM_CREATE_AND_ADD while the effect is ItemCreateAndAddToInventoryEffect.
     */
    ITEM_CREATE_AND_ADD(
            new ItemCreateAndAddToInventoryEffect(),
            ItemCreateAndAddToInventoryEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by ItemCreateAndThrowEffect's GUID.
     */
    ITEM_CREATE_AND_THROW(
            new ItemCreateAndThrowEffect(),
            ItemCreateAndThrowEffectIniField.class
    ),
    /**
     * The effect class ItemCreateAndThrowByTag has no Effect suffix.
     */
    ITEM_CREATE_AND_THROW_BY_TAG(
            new ItemCreateAndThrowByTag(),
            ItemCreateAndThrowByTagIniField.class
    ),
    /**
     * Keyed by ItemCreateAndThrowRandomEffect's type GUID.
     */
    ITEM_CREATE_AND_THROW_RANDOM(
            new ItemCreateAndThrowRandomEffect(),
            ItemCreateAndThrowRandomEffectIniField.class
    ),
    /**
     * The constant is ITEM_DESTROY while the effect is ItemDestroyInTileEffect.
     */
    ITEM_DESTROY(
            new ItemDestroyInTileEffect(),
            ItemDestroyInTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by ItemDiscoverInBagEffect's GUID.
     */
    ITEM_DISCOVER_IN_BAG(
            new ItemDiscoverInBagEffect(),
            ItemDiscoverInBagEffectIniField.class
    ),
    /**
     * The constant says POTION_OR_SCROLL while the effect class says ScrollOrPotion.
     */
    ITEM_DISCOVER_POTION_OR_SCROLL(
            new ItemDiscoverScrollOrPotionEffect(),
            ItemDiscoverScrollOrPotionEffectIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    ITEM_DISCOVER_GEAR(
            new ItemDiscoverGearEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Shares ItemIsHeldEffectIniField with ITEM_IS_EQUIPPED.
     */
    ITEM_IS_HELD(
            new ItemIsHeldEffect(),
            ItemIsHeldEffectIniField.class
    ),
    /**
     * ItemEnchantEffect is created once and copied per getTileEffect call.
     */
    ITEM_ENCHANT(
            new ItemEnchantEffect(),
            ItemEnchantEffectIniField.class
    ),
    /**
     * Uses ItemIsHeldEffectIniField, the config class of ITEM_IS_HELD, not one named after itself.
     */
    ITEM_IS_EQUIPPED(
            new ItemIsEquippedEffect(),
            ItemIsHeldEffectIniField.class
    ),
    /**
     * The constant is ITEM_PLAYER_LEVEL_MATCH while the effect is ItemMatchPlayerLevelEffect; it
     * takes NameOnlyTileEffectIniField.
     */
    ITEM_PLAYER_LEVEL_MATCH(
            new ItemMatchPlayerLevelEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * The effect class ItemRemoveAllEnchants has no Effect suffix.
     */
    ITEM_REMOVE_ALL_ENCHANTS(
            new ItemRemoveAllEnchants(),
            ItemRemoveAllEnchantsIniField.class
    ),
    /**
     * Keyed by ItemRemoveEffect's type GUID.
     */
    ITEM_REMOVE(
            new ItemRemoveEffect(),
            ItemRemoveIniField.class
    ),
    /**
     * The effect class ItemSetEnchantmentInTile has no Effect suffix.
     */
    ITEM_SET_ENCHANTMENT_IN_TILE(
            new ItemSetEnchantmentInTile(),
            ItemSetEnchantmentInTileIniField.class
    ),
    /**
     * The constant says WITH_EVENT while the effect is ItemThrowWithEffect.
     */
    ITEM_THROW_WITH_EVENT(
            new ItemThrowWithEffect(),
            ItemThrowWithEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by ItemWithTagsEquippedEffect's GUID.
     */
    ITEM_WITH_TAGS_IS_EQUIPPED(
            new ItemWithTagsEquippedEffect(),
            ItemWithTagsEquippedEffectIniField.class
    ),
    /**
     * The PATTERN_* constants run to PATTERN_RECTANGLE; each pairs a distinct effect with a
     * distinct config class.
     */
    PATTERN_CIRCLE_SHADOW_CAST(
            new PatternCircleShadowcastEffect(),
            PatternCircleShadowcastIniField.class
    ),
    /**
     * Keyed by PatternConeEffect's type GUID.
     */
    PATTERN_CONE(
            new PatternConeEffect(),
            PatternConeIniField.class
    ),
    /**
     * The ray-cast cone has its own config class, separate from PATTERN_CONE's.
     */
    PATTERN_CONE_RAY_CAST(
            new PatternConeRayCastEffect(),
            PatternConeRayCastIniField.class
    ),
    /**
     * Keyed in valuesByKey by PatternDirectionalExplosionEffect's GUID.
     */
    PATTERN_DIRECTIONAL_EXPLOSION(
            new PatternDirectionalExplosionEffect(),
            PatternDirectionalExplosionEffectIniField.class
    ),
    /**
     * PatternDirectionalRingEffect is created once and copied per getTileEffect call.
     */
    PATTERN_DIRECTIONAL_RING(
            new PatternDirectionalRingEffect(),
            PatternDirectionalRingEffectIniField.class
    ),
    /**
     * The constant is PATTERN_EFFECT_EXPLOSION while the effect is PatternExplosionEffect.
     */
    PATTERN_EFFECT_EXPLOSION(
            new PatternExplosionEffect(),
            PatternExplosionEffectIniField.class
    ),
    /**
     * Keyed by PatternFillEffect's type GUID.
     */
    PATTERN_FILL(
            new PatternFillEffect(),
            PatternFillEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by PatternItemEffect's GUID.
     */
    PATTERN_ITEM(
            new PatternItemEffect(),
            PatternItemEffectIniField.class
    ),
    /**
     * PatternLineBetweenEffect is the template getTileEffect copies.
     */
    PATTERN_LINE_BETWEEN(
            new PatternLineBetweenEffect(),
            PatternLineBetweenIniField.class
    ),
    /**
     * Keyed by PatternPerItemPatternEffect's type GUID.
     */
    PATTERN_PER_ITEM_PATTERN(
            new PatternPerItemPatternEffect(),
            PatternPerItemPatternIniField.class
    ),
    /**
     * Keyed in valuesByKey by PatternRandomPathableEffect's GUID.
     */
    PATTERN_RANDOM_PATHABLE(
            new PatternRandomPathableEffect(),
            PatternRandomPathableIniField.class
    ),
    /**
     * PatternRectangleEffect is created once and copied per getTileEffect call.
     */
    PATTERN_RECTANGLE(
            new PatternRectangleEffect(),
            PatternRectangleIniField.class
    ),
    /**
     * Keyed by PlayerEventAtPlayerEffect's type GUID.
     */
    PLAYER_EVENT_AT_PLAYER(
            new PlayerEventAtPlayerEffect(),
            PlayerEventAtPlayerEffectIniField.class
    ),
    /**
     * The constant says GIVE_XP while the effect is PlayerAddXpEffect.
     */
    PLAYER_GIVE_XP(
            new PlayerAddXpEffect(),
            PlayerAddXpEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by PlayerMoveToRandomSpawnEffect's GUID.
     */
    PLAYER_MOVE_TO_RANDOM_SPAWN(
            new PlayerMoveToRandomSpawnEffect(),
            PlayerMoveToRandomSpawnEffectIniField.class
    ),
    /**
     * The specific-spawn move has its own config class, separate from the random-spawn one.
     */
    PLAYER_MOVE_TO_SPECIFIC_SPAWN(
            new PlayerMoveToSpecificSpawnEffect(),
            PlayerMoveToSpecificSpawnIniField.class
    ),
    /**
     * Keyed by PlayerSetAltOnDeathEffect's type GUID.
     */
    PLAYER_SET_ALT_ON_DEATH(
            new PlayerSetAltOnDeathEffect(),
            PlayerSetAltOnDeathIniField.class
    ),
    /**
     * PlayerSetRenderedEffect is created once and copied per getTileEffect call.
     */
    PLAYER_SET_RENDERED(
            new PlayerSetRenderedEffect(),
            PlayerSetRenderedIniField.class
    ),
    /**
     * Shares PlayerStatisticIncrementEffectIniField with PLAYER_STATISTIC_SET.
     */
    PLAYER_STATISTIC_INCREMENT(
            new PlayerStatisticIncrementEffect(),
            PlayerStatisticIncrementEffectIniField.class
    ),
    /**
     * Uses the increment constant's config class, not one named after the set effect.
     */
    PLAYER_STATISTIC_SET(
            new PlayerStatisticSetEffect(),
            PlayerStatisticIncrementEffectIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, as does PLAYER_TELEPORT_FROM_BOSS_LOST.
     */
    PLAYER_TELEPORT_FROM_BOSS_WON(
            new PlayerTeleportFromBossWonEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Shares NameOnlyTileEffectIniField with the boss-won teleport, while PLAYER_TELEPORT_TO_BOSS
     * has its own config class.
     */
    PLAYER_TELEPORT_FROM_BOSS_LOST(
            new PlayerTeleportFromBossLostEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by PlayerTeleportToBossEffect's GUID.
     */
    PLAYER_TELEPORT_TO_BOSS(
            new PlayerTeleportToBossEffect(),
            PlayerTeleportToBossEffectIniField.class
    ),
    /**
     * Keyed by PlayerVisibilityUpdateEffect's type GUID.
     */
    PLAYER_VISIBILITY_UPDATE(
            new PlayerVisibilityUpdateEffect(),
            PlayerVisibilityUpdateEffectIniField.class
    ),
    /**
     * Declared between the PLAYER_* and PROJECTILE constants rather than with the CHARACTER_*
     * ones; only ordinal() depends on that.
     */
    CHARACTER_EFFECT_CHECK(
            new CharacterEffectCheckEffect(),
            CharacterEffectCheckEffectIniField.class
    ),
    /**
     * ProjectileEffect is created once and copied per getTileEffect call.
     */
    PROJECTILE(
            new ProjectileEffect(),
            ProjectileEffectIniField.class
    ),
    /**
     * Reuses SetVisibleEffectIniField from INVENTORY_SET_VISIBLE_EFFECT.
     */
    QUICK_BAR_SET_VISIBLE(
            new QuickBarSetVisibleEffect(),
            SetVisibleEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by RandomListEffect's GUID.
     */
    RANDOM_LIST(
            new RandomListEffect(),
            RandomListEffectIniField.class
    ),
    /**
     * Keyed by RandomTwoEffect's type GUID.
     */
    RANDOM_TWO(
            new RandomTwoEffect(),
            RandomTwoEffectIniField.class
    ),
    /**
     * ReleaseConditionalEffect is the template getTileEffect copies.
     */
    RELEASE_CONDITIONAL(
            new ReleaseConditionalEffect(),
            ReleaseConditionalIniField.class
    ),
    /**
     * Keyed in valuesByKey by ReleaseNotesShowEffect's GUID.
     */
    RELEASE_NOTES_SHOW(
            new ReleaseNotesShowEffect(),
            ReleaseNotesShowIniField.class
    ),
    /**
     * The RESOURCE_* constants each pair a distinct effect with a distinct config class.
     */
    RESOURCE_ADD(
            new ResourceAddEffect(),
            ResourceAddEffectIniField.class
    ),
    /**
     * The constant is RESOURCE_ADD_TEMP while the effect is ResourceTempAddEffect.
     */
    RESOURCE_ADD_TEMP(
            new ResourceTempAddEffect(),
            ResourceTempAddIniField.class
    ),
    /**
     * Keyed by ResourceCheckEffect's type GUID.
     */
    RESOURCE_CHECK(
            new ResourceCheckEffect(),
            ResourceCheckEffectIniField.class
    ),
    /**
     * ResourceCostEffect is created once and copied per getTileEffect call.
     */
    RESOURCE_COST(
            new ResourceCostEffect(),
            ResourceCostEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by ResourceCostAnyResourceEffect's GUID.
     */
    RESOURCE_COST_ANY_RESOURCE(
            new ResourceCostAnyResourceEffect(),
            ResourceCostAnyResourceEffectIniField.class
    ),
    /**
     * Keyed by ResourceCostResourceEffect's type GUID.
     */
    RESOURCE_COST_RESOURCE(
            new ResourceCostResourceEffect(),
            ResourceCostResourceEffectIniField.class
    ),
    /**
     * ResourceSetEffect is the template getTileEffect copies.
     */
    RESOURCE_SET(
            new ResourceSetEffect(),
            ResourceSetEffectIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, as does SAVE_CURRENT_GAME_IF_NOT_TOO_SOON.
     */
    SAVE_CURRENT_GAME(
            new SaveCurrentGameEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Shares NameOnlyTileEffectIniField with SAVE_CURRENT_GAME.
     */
    SAVE_CURRENT_GAME_IF_NOT_TOO_SOON(
            new SaveCurrentGameIfNotTooSoonEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * The constant says SAVED_GAME while the effect is SaveSlotLoadEffect; it shares
     * SavedSlotIniField with SAVED_GAME_RESTART.
     */
    SAVED_GAME_LOAD(
            new SaveSlotLoadEffect(),
            SavedSlotIniField.class
    ),
    /**
     * Reuses SavedSlotIniField from SAVED_GAME_LOAD.
     */
    SAVED_GAME_RESTART(
            new SaveSlotRestartEffect(),
            SavedSlotIniField.class
    ),
    /**
     * The delete-and-restart constant has its own config class, unlike the load and restart pair.
     */
    SAVED_GAME_DELETE_AND_RESTART(
            new SaveSlotDeleteAndRestartEffect(),
            SaveSlotDeleteAndRestartEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by SaveSlotUsedEffect's GUID.
     */
    SAVED_GAME_USED(
            new SaveSlotUsedEffect(),
            SaveSlotUsedEffectIniField.class
    ),
    /**
     * Keyed by SelectedInventoryItemDestroyEffect's type GUID.
     */
    SELECTED_INVENTORY_ITEM_DESTROY(
            new SelectedInventoryItemDestroyEffect(),
            SelectedInventoryItemDestroyEffectIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, as do SOUND_EFFECT_START_CONTINUOUS_IN_CHUNK and
     * SOUND_EFFECT_UPDATE_CONTINUOUS.
     */
    SOUND_EFFECT_CLEAR_CONTINUOUS(
            new SoundEffectClearContinuous(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * SoundEffectPlayIniField is shared by this constant, SOUND_EFFECT_PLAY_LOCALIZED,
     * SOUND_EFFECT_START_CONTINUOUS and SOUND_EFFECT_STOP_CONTINUOUS.
     */
    SOUND_EFFECT_PLAY(
            new SoundEffectPlay(),
            SoundEffectPlayIniField.class
    ),
    /**
     * Uses SoundEffectPlayIniField; only the effect class differs from SOUND_EFFECT_PLAY.
     */
    SOUND_EFFECT_PLAY_LOCALIZED(
            new SoundEffectPlayLocalized(),
            SoundEffectPlayIniField.class
    ),
    /**
     * Uses SoundEffectPlayIniField, while the in-chunk variant below uses
     * NameOnlyTileEffectIniField.
     */
    SOUND_EFFECT_START_CONTINUOUS(
            new SoundEffectStartContinuous(),
            SoundEffectPlayIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField rather than the sound play config class its sibling uses.
     */
    SOUND_EFFECT_START_CONTINUOUS_IN_CHUNK(
            new SoundEffectStartContinuousInChunk(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Uses SoundEffectPlayIniField, the same class as the start and play constants.
     */
    SOUND_EFFECT_STOP_CONTINUOUS(
            new SoundEffectStopContinuous(),
            SoundEffectPlayIniField.class
    ),
    /**
     * The constant says UPDATE_CONTINUOUS while the effect is SoundEffectUpdateActiveContinuous;
     * it takes NameOnlyTileEffectIniField.
     */
    SOUND_EFFECT_UPDATE_CONTINUOUS(
            new SoundEffectUpdateActiveContinuous(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Takes NameOnlyTileEffectIniField, as does DYNAMIC_LIGHT_RECALCULATE.
     */
    STATIC_LIGHT_RECALCULATE(
            new StaticLightRecalculateEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Keyed in valuesByKey by TriggerGroupAddEffect's GUID.
     */
    TRIGGER_GROUP_ADD(
            new TriggerGroupAddEffect(),
            TriggerGroupAddIniField.class
    ),
    /**
     * TutorialConditionalEffect is created once and copied per getTileEffect call.
     */
    TUTORIAL_CONDITIONAL(
            new TutorialConditionalEffect(),
            TutorialConditionalIniField.class
    ),
    /**
     * Keyed by TutorialSetFlagEffect's type GUID.
     */
    TUTORIAL_SET_FLAG(
            new TutorialSetFlagEffect(),
            TutorialSetFlagIniField.class
    ),
    /**
     * Takes the shared NameOnlyTileEffectIniField config class.
     */
    WEBSITE_OPEN(
            new WebsiteOpenEffect(),
            NameOnlyTileEffectIniField.class
    ),
    /**
     * Last constant; the semicolon after it ends the constant list, so a new constant must go
     * before it or replace the semicolon with a comma.
     */
    XP_DROP_EFFECT(
            new XpDropEffect(),
            XpDropIniField.class
    );

    /**
     * Holds every constant ordered by getName() without regard to case; set once in the static
     * block and read-only afterwards.
     */
    private static final List<StandardTileEffectDefinition> sortedValues;
    /**
     * Maps each constant's key, its effect's type GUID, to the constant; set once in the static
     * block and read-only afterwards.
     */
    private static final Map<String, StandardTileEffectDefinition> valuesByKey;
    static {
        // values() returns a new array on each call; copying it into an ArrayList gives a list the
        // sort can reorder before it is wrapped read-only.
        List<StandardTileEffectDefinition> values = new ArrayList<>(Arrays.asList(StandardTileEffectDefinition.values()));
        // Collections.sort is stable, so two names that are equal ignoring case keep their
        // declaration order.
        Collections.sort(values, new Comparator<StandardTileEffectDefinition>() {
            @Override
            public int compare(StandardTileEffectDefinition o1, StandardTileEffectDefinition o2) {
                // compareToIgnoreCase folds case before comparing, so for names "abc" and "ABD"
                // the compare is between abc and abd, the result is negative, and "abc" sorts
                // first whatever its case.
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        // Filled from the sorted list, so when two constants report the same key, put keeps the
        // one later in name order and the earlier one can no longer be found by key.
        Map<String, StandardTileEffectDefinition> valueMap = new HashMap<>();
        for (StandardTileEffectDefinition value : values) {
            valueMap.put(value.getKey(), value);
        }
        // The unmodifiable wrappers throw UnsupportedOperationException on any change, and the
        // local list and map they wrap are not stored anywhere else, so the contents stay fixed
        // after initialisation.
        sortedValues = Collections.unmodifiableList(values);
        valuesByKey = Collections.unmodifiableMap(valueMap);
    }

    /**
     * Returns the constant whose effect's type GUID equals key exactly, with case counted, through
     * HashMap lookup; a null key or one no constant reports yields null, so callers must handle
     * null.
     */
    public static StandardTileEffectDefinition findByKey(String key) {
        // HashMap permits a null key, so without this guard a null argument would return any
        // constant stored under a null GUID; the guard makes null input always give null.
        if (key == null) { return null; }

        return valuesByKey.get(key);
    }

    /**
     * The single effect instance this constant holds for the life of the enum class; getTileEffect
     * returns copy() of it, not the field itself.
     */
    private final TileEffectDefinition<?> tileEffect;
    /**
     * Read once from the effect's getSimpleName in the constructor; it drives sorting in the
     * static block and is what toString returns.
     */
    private final String name;
    /**
     * Read once from the effect's getTypeGuid in the constructor; it is the map key that findByKey
     * matches against.
     */
    private final String key;

    /**
     * Runs once per constant during enum initialisation; getSimpleName and getTypeGuid are called
     * on the freshly built effect here, so an exception from either fails initialisation of the
     * whole enum and no constant can be used.
     */
    private StandardTileEffectDefinition(TileEffectDefinition<?> tileEffect, Class<? extends ConfigKey> IniField) {
        this.tileEffect = tileEffect;
        this.name = tileEffect.getSimpleName();
        this.key = tileEffect.getTypeGuid();
    }

    // Returns a fresh copy of the shared definition instance
    public TileEffectDefinition<?> getTileEffect() {
        // Calls copy() on each invocation, so two calls give two separate results; the wildcard
        // return type leaves callers to reach the concrete effect type through the definition's
        // own API.
        return tileEffect.copy();
    }

    /**
     * Returns the type GUID cached at construction, the same string findByKey accepts.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the effect's simple name cached at construction, which may differ from the
     * constant's name(); for CAMERA_ZOOM it is what CameraZoomAddEffect reports.
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returning getName() means logs and string concatenation show the effect's simple name,
        // while Enum.name() and valueOf() still use the constant identifier.
        return getName();
    }
}
