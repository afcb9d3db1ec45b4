/*
 * Loads character, AI personality, stat, activity, spawn-type and NPC group definitions from one
 * settings batch into read-only lookup tables, then builds and levels NPCs from them. The
 * constructor resolves cross-references in dependency order: profiles come before the stat blocks
 * that name them, activities before the groups that list them, and spawn entries before the NPC
 * groups that use them. buildCharacter copies a character type's base stats, scales level, life,
 * XP and three damage stats by a level-derived factor, and may attach a spawn type.
 * updateLevelIfLower runs its body only while the NPC lacks a status effect that it then adds, and
 * delegates to setLevel. setLevel rescales from the shared base stats rather than from the NPC's
 * current values.
 */
package app.creature;

import app.config.GameSetting;
import app.config.GameSettings;
import app.vision.EventType;
import npc.ScriptedNpc;
import npc.activity.ActivityDefinition;
import npc.activity.ActivityGroup;
import target.filter.TargetFilter;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectRegistry;
import app.naming.NameGenerator;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.entry.RangedValue;
import app.metrics.entry.ScaledStat;
import app.metrics.filter.StatusEffect;
import app.stat.personal.PersonalKey;
import app.stat.personal.PersonalStat;
import app.geometry.Tile;
import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.item.AttackPattern;
import app.item.Rarity;
import app.util.log.Log2;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.state.PlayerSave;
import app.state.WorldRandom;
import app.game.session.GameSession2;
import app.util2.FloatRange;
import app.util2.ListCodec;
import app.util2.LongRange;
import app.util2.StringTagList;
import app.util2.ThreatLevel;
import world.npc.NpcGroup;
import world.npc.NpcSpawnInfo;
import com.brararix.core.ai.AiFocus;
import com.brararix.core.ai.AiPersonality;
import com.brararix.core.ai.StandardAiPersonality;
import com.brararix.core.ai.configured.ConfiguredAiPersonality;
import com.brararix.core.ai.configured.PersonalityRule;
import com.brararix.core.map.decorator.restriction.DecoratorRestriction;
import com.brararix.core.map.decorator.restriction.StandardDecoratorRestriction;
import com.brararix.core.map.decorator.restriction.base.StandardDecoratorRestrictionIniField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The lookup tables are filled once in the constructor and wrapped unmodifiable; the methods that
 * change anything change only the stats of the NPC they are given.
 */
public class CharacterRegistry {
   /**
    * Character definitions keyed by getId(); when two profiles share an id, the later one replaces
    * the earlier here.
    */
   private final Map<String, CharacterDefinition> characters;
   /**
    * Configured personalities keyed by identifier, plus every StandardAiPersonality keyed by
    * getKey(); standard entries are inserted last, so they replace a configured personality with
    * the same key.
    */
   private final Map<String, AiPersonality> personalities;
   /**
    * Activity definitions keyed by guid; the constructor also uses them to resolve the members of
    * each activity group.
    */
   private final Map<String, ActivityDefinition> templates;
   private final Map<String, ActivityGroup> groups;
   /**
    * Base stat registries keyed by character type, not id, so characters that share a type share
    * one base; buildCharacter works on copies of these.
    */
   private final Map<String, GameDataRegistry> baseStats;
   private final NameGenerator nameGenerator;
   private final Map<String, TargetFilter> spawnTypes;
   /**
    * Characters listed under each of their aliases, looked up case-insensitively because the
    * backing TreeMap uses CASE_INSENSITIVE_ORDER; a character appears in the list of every alias
    * it carries.
    */
   private final Map<String, List<CharacterDefinition>> charactersByGroup;
   /**
    * The same filters as spawnTypes, sorted by TargetFilter.NAME_ORDER so pickSpawnType walks them
    * in an order that does not depend on the batch order.
    */
   private final List<TargetFilter> spawnTypeList;
   private final Map<String, NpcGroup> npcGroups;
   /**
    * Global overrides read from settings: when set, every NPC built is treated as runt, elite or
    * monstrous, and monstrous also forces the elite flag on the NPC.
    */
   private final boolean onlySpawnRunts;
   private final boolean onlySpawnElites;
   private final boolean onlySpawnMonstrous;
   /**
    * Level bonuses stored in LEVEL_OFFSET for elite and monstrous spawns; monstrous is checked
    * first, so the two bonuses never stack on one NPC.
    */
   private final int eliteLevelBonus;
   private final int monstrousLevelBonus;
   /**
    * Extra stat fraction per level: a stat scales by 1 + level * levelMultiplier, with that
    * product clamped at zero.
    */
   private final float levelMultiplier;

   /**
    * Builds every table from the batch, logging and skipping entries whose keys or references
    * cannot be resolved, except unknown activity ids inside groups, which are dropped without a
    * log entry.
    */
   public CharacterRegistry(SettingsProto.Batch batch, AnimationLibrary library, GameSettings settings) {
      Map<String, CharacterDefinition> charMap = new HashMap();
      Set<String> aliases = new TreeSet(String.CASE_INSENSITIVE_ORDER);
      Map<String, List<CharacterDefinition>> grouped = new TreeMap(String.CASE_INSENSITIVE_ORDER);
      int index = 0;

      CharacterDefinition character;
      // The put sits in the loop's update clause, so it runs only after the body has built
      // character; index is advanced at the end of the body, before the next bound check.
      for(int cnt = batch.getProfileCount(); index < cnt; charMap.put(character.getId(), character)) {
         SettingsProto.CharacterProfile item = batch.getProfile(index);
         Map<AnimationKey, AnimationSet> map = new HashMap();

         int index2;
         int cnt2;
         for(index2 = 0; index2 < item.getEntryCount(); ++index2) {
            SettingsProto.PageList line2 = item.getEntry(index2);
            AnimationKey key = AnimationKey.fromKey(line2.getName());
             // An unknown animation state is logged and left out, but the rest of the profile
             // still loads.
             if (key == null) {
                 Log2.errorWith("Unknown character state found '" + line2.getName() + "' in character " + item.getNameString(), this);
             } else {
                 Map<BodyPart, AnimationClip> parts = new HashMap();
                 for (cnt2 = 0; cnt2 < line2.getItemsCount(); ++cnt2) {
                     SettingsProto.KeyValueItem item2 = line2.getItems(cnt2);
                     BodyPart part = BodyPart.fromKey(item2.getKey());
                     if (part == null) {
                         Log2.errorWith("Unknown body part animation for " + item.getNameString() + " '" + item2.getKey() + "'", this);
                     } else {
                         AnimationClip clip = library.getClip(item2.getValue());
                         if (clip == null) {
                             Log2.errorWith("Null animation found for " + key.getKey() + " " + part.getKey() + " for " + item.getNameString(), this);
                         } else {
                             parts.put(part, clip);
                         }
                     }
                 }
                 // An AnimationSet is stored even when every body part of this state was rejected,
                 // so a known state can map to an empty part set.
                 map.put(key, new AnimationSet(key, parts));
             }
         }

         Map<EventType, String> map2 = new HashMap();

         for(index2 = 0; index2 < item.getSectionCount(); ++index2) {
            SettingsProto.KeyValueItem item3 = item.getSection(index2);
            EventType type = EventType.fromKey(item3.getKey());
             if (type == null) {
                 Log2.error("Unknown character event '" + item3.getKey() + "' in " + item.getNameString() + ", dropping");
             } else {
                 map2.put(type, item3.getValue());
             }
         }

         List<DecoratorRestriction<?>> list = new ArrayList();

         // Each unit is flattened to a key/value map whose type name selects a restriction; the
         // result of copyRestriction(), not the value find returned, is what gets loaded and kept.
         for(index2 = 0; index2 < item.getUnitCount(); ++index2) {
            Map<String, String> map3 = AnimationParser.toStringMap(item.getUnit(index2));
            String typeRestriction = map3.get(StandardDecoratorRestrictionIniField.TYPE_NAME.getKey());
            StandardDecoratorRestriction find = StandardDecoratorRestriction.find(typeRestriction);
             if (find == null) {
                 Log2.error("Unknown character restriction '" + typeRestriction + "' skipping it...");
             } else {
                 DecoratorRestriction restriction = find.copyRestriction();
                 restriction.load(map3);
                 list.add(restriction);
             }
         }

         // Rarity, four threat levels and the attack pattern are parsed from string fields here,
         // and the alias and owner strings are decoded through ListCodec.
         character = new CharacterDefinition(item.getTitle(), item.getNameString(), item.getFlagsList(), item.getPathString(), item.getCodeString(), Rarity.fromName(item.getUrlString()), item.getKindString(), item.getHidden(), map, map2, list, ListCodec.decode(item.getAlias()), ListCodec.decode(item.getOwner()), item.getLevel(), item.getRequired(), item.getTitleString(), item.getTagList(), item.getPackedFlagsList(), item.getVisible(), item.getTemporary(), item.getLocked(), item.getRatio(), item.getRatio2(), item.getScale(), ThreatLevel.fromLabel(item.getDescriptionString()), ThreatLevel.fromLabel(item.getHostString()), ThreatLevel.fromLabel(item.getNoteString()), ThreatLevel.fromLabel(item.getLabelString()), AttackPattern.findPattern(item.getPayload()), item.getDeprecated(), item.getArchived(), item.getEnabled(), item.getOffset(), item.getMimeType(), item.getReadOnly(), item.getCached(), item.getExported(), item.getRate(), item.getScoreList());
         List<String> alies = character.getAliases();
         // The alias set uses CASE_INSENSITIVE_ORDER, so names differing only in case count once.
         aliases.addAll(alies);
         int i = 0;

         for(int aliasCount = alies.size(); i < aliasCount; ++i) {
            // grouped uses the same case-insensitive order, so the aliases "Goblin" and "goblin"
            // share one list; a character listing the same alias twice is added to that list
            // twice.
            List<CharacterDefinition> list2 = grouped.get(alies.get(i));
             if (list2 == null) {
                 String alie = alies.get(i);
                 list2 = new ArrayList();
                 grouped.put(alie, list2);
             }
            list2.add(character);
         }

         ++index;
      }

      Map<String, AiPersonality> personalityMap = new HashMap();
      Map<String, AiPersonality> namePersonaMap = new HashMap();
      index = 0;

      ConfiguredAiPersonality personality;
      // The put in the update clause files each configured personality under getIdentifier() once
      // its rules are built.
      for(int cnt = batch.getPersonalityCount(); index < cnt; personalityMap.put(personality.getIdentifier(), personality)) {
         SettingsProto.PersonalityRecord item4 = batch.getPersonality(index);
         List<PersonalityRule> list3 = new ArrayList();

         for(int ruleIndex = 0; ruleIndex < item4.getItemsCount(); ++ruleIndex) {
            SettingsProto.PersonalityRuleRecord item5 = item4.getItems(ruleIndex);
            list3.add(new PersonalityRule(item5.getCount(), item5.getName(), AnimationParser.toCondition(item5.getDetail()), AiFocus.fromLabel(item5.getLabel())));
         }

         personality = new ConfiguredAiPersonality(item4.getBody(), item4.getName(), list3);
         namePersonaMap.put(personality.getLabel(), personality);
         ++index;
      }

      // Standard personalities are added after the configured ones, so on a key clash the standard
      // one wins.
      for(StandardAiPersonality standard : StandardAiPersonality.values()) {
          personalityMap.put(standard.getKey(), standard);
          namePersonaMap.put(standard.getLabel(), standard);
      }

      Map<String, GameDataRegistry> baseMap = new HashMap();
      index = 0;

      // Each stat block names the id of its owning character, so this loop must follow the profile
      // loop; the block is filed under that character's type, and a later block for the same type
      // replaces an earlier one.
      for(int cnt = batch.getStatBlockCount(); index < cnt; ++index) {
         SettingsProto.Box item6 = batch.getStatBlock(index);
         GameDataRegistry ref = AnimationParser.toWorld(item6);
         character = charMap.get(item6.getName());
         if (character == null) {
             Log2.errorWith("No character definition found owning stats with guid " + item6.getName(), this);
         } else {
             baseMap.put(character.getType(), ref);
         }
      }

      Map<String, ActivityDefinition> templateMap = new HashMap();
      index = 0;

      ActivityDefinition def;
      // Activities are parsed before groups because the group loop resolves its members against
      // templateMap.
      for(int cnt = batch.getActivityCount(); index < cnt; templateMap.put(def.getGuid(), def)) {
         def = new ActivityDefinition(AnimationParser.toStringMap(batch.getActivity(index)));
          ++index;
      }

      Map<String, ActivityGroup> groupMap = new HashMap();
      index = 0;

      ActivityGroup group;
      for(int cnt = batch.getGroupCount(); index < cnt; groupMap.put(group.getGuid(), group)) {
         SettingsProto.ActivityGroupRecord item7 = batch.getGroup(index);
         List<ActivityDefinition> list4 = new ArrayList();
          int itemIndex = 0;

          for(int itemCount = item7.getItemCount(); itemIndex < itemCount; ++itemIndex) {
              // Unknown activity ids are skipped without logging, so a group can end up shorter
              // than its record or empty.
              ActivityDefinition template = templateMap.get(item7.getItem(itemIndex));
             if (template != null) {
                list4.add(template);
             }
         }

         group = new ActivityGroup(item7.getNote(), item7.getLabel(), list4);
         ++index;
      }

      Map<String, TargetFilter> spawnMap = new HashMap();
      List<TargetFilter> spawnList = new ArrayList();
      index = 0;

      for(int cnt = batch.getTargetFilterCount(); index < cnt; ++index) {
         SettingsProto.SpawnTypeRecord item8 = batch.getTargetFilter(index);
         TargetFilter filter = new TargetFilter(item8.getName(), item8.getTitle(), item8.getAliasesList(), item8.getTagsList(), item8.getLabelsList(), item8.getEnabled());
         spawnMap.put(item8.getName(), filter);
         spawnList.add(filter);
      }

      // Sorting fixes the order pickSpawnType indexes into with its random start.
      Collections.sort(spawnList, TargetFilter.NAME_ORDER);
      Map<String, NpcSpawnInfo> entryMap = new HashMap();
      Map<String, NpcGroup> npcGroupMap = new HashMap();
      index = 0;

      // Spawn entries are keyed by guid and must all exist before the NPC group loop resolves
      // references to them.
      for(int cnt = batch.getNpcSpawnCount(); index < cnt; ++index) {
         SettingsProto.Metrics item9 = batch.getNpcSpawn(index);
         NpcSpawnInfo entry = new NpcSpawnInfo(item9.getFirstString(), item9.getSecondString(), new StringTagList(item9.getThirdString(), item9.getFourthStringsList()), item9.getFifthFloat(), item9.getSixthFloat(), item9.getSeventhFloat(), item9.getEighthStringsList(), item9.getNinthFloat());
         entryMap.put(entry.getGuid(), entry);
      }

      index = 0;

      for(int cnt = batch.getNpcGroupCount(); index < cnt; ++index) {
         SettingsProto.ResourceDetails item10 = batch.getNpcGroup(index);
         List<NpcSpawnInfo> entries = new ArrayList();

         // Tags are resolved into the ordered member list and links into the random pool; both
         // look up entryMap and log each missing guid.
         for(int tagIndex = 0; tagIndex < item10.getTagCount(); ++tagIndex) {
             String guid2 = item10.getTag(tagIndex);
             NpcSpawnInfo entry = entryMap.get(guid2);
             if (entry == null) {
                 Log2.error("*** Missing ordered NpcGroupEntry for " + guid2 + " in " + item10.getValue());
             } else {
                 entries.add(entry);
             }
         }

         List<NpcSpawnInfo> random = new ArrayList();

         for(int linkIndex = 0; linkIndex < item10.getLinkCount(); ++linkIndex) {
             String guid = item10.getLink(linkIndex);
             NpcSpawnInfo entry = entryMap.get(guid);
             if (entry == null) {
                 Log2.error("*** Missing random NpcGroupEntry for " + guid + " in " + item10.getValue());
             } else {
                 random.add(entry);
             }
         }

         // Groups are keyed by name; a later group with the same name replaces the earlier one.
         NpcGroup group2 = new NpcGroup(item10.getName(), item10.getValue(), entries, random, item10.getPriority(), item10.getLevel(), item10.getLimit());
         npcGroupMap.put(group2.getName(), group2);
      }

      this.nameGenerator = new NameGenerator(batch);
      // Scaling factor, level bonuses and spawn overrides are read once here, so changes to the
      // settings afterwards do not reach this registry.
      this.levelMultiplier = settings.getFloat(GameSetting.NPC_LEVEL_MODIFIER);
      this.eliteLevelBonus = settings.getInt(GameSetting.ELITE_LEVEL_BONUS);
      this.monstrousLevelBonus = settings.getInt(GameSetting.MONSTROUS_LEVEL_BONUS);
      this.onlySpawnRunts = settings.getBoolean(GameSetting.IS_ONLY_SPAWN_RUNTS);
      this.onlySpawnElites = settings.getBoolean(GameSetting.IS_ONLY_SPAWN_ELITES);
      this.onlySpawnMonstrous = settings.getBoolean(GameSetting.IS_ONLY_SPAWN_MONSTROUS);
      this.characters = Collections.unmodifiableMap(charMap);
      this.personalities = Collections.unmodifiableMap(personalityMap);
      Collections.unmodifiableMap(namePersonaMap);
      this.templates = Collections.unmodifiableMap(templateMap);
      this.charactersByGroup = Collections.unmodifiableMap(grouped);
      this.baseStats = Collections.unmodifiableMap(baseMap);
      this.groups = Collections.unmodifiableMap(groupMap);
      this.spawnTypes = Collections.unmodifiableMap(spawnMap);
      this.spawnTypeList = Collections.unmodifiableList(spawnList);
      this.npcGroups = Collections.unmodifiableMap(npcGroupMap);
      Collections.unmodifiableSet(aliases);
      // The alias lists are wrapped after the map by iterating the underlying TreeMap; the
      // unmodifiable map is a view over it, so it exposes the wrapped lists too.
      Iterator<Map.Entry<String, List<CharacterDefinition>>> groupEntries = grouped.entrySet().iterator();

      while(groupEntries.hasNext()) {
         Map.Entry<String, List<CharacterDefinition>> gl = groupEntries.next();
         gl.setValue(Collections.unmodifiableList(gl.getValue()));
      }

   }

   /**
    * Turns a negative depth into extra levels: depth -1 gives 0, depth -5 gives 4, and zero or
    * positive depth gives 0. For Long.MIN_VALUE, the negation wraps back to MIN_VALUE and
    * subtracting one yields Long.MAX_VALUE, which is still the exact result.
    */
   public static long deficitOf(long depth) {
      long deficit = 0L;
      if (depth < 0L) {
          deficit += (-1 * depth - 1) * 1L;
      }

      return deficit;
   }

   /**
    * Uses the summed LEVEL stat of the save's player entity as the player level and passes every
    * other argument unchanged to buildCharacter.
    */
   public ScriptedNpc createCharacter(PlayerSave save, WorldRandom random, CharacterDefinition defn, AnimationKey defaultState, long adjustment, Tile location, long depth, boolean runt, boolean elite, boolean monster, String spawnName) {
      long playerLevel = save.getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL);
      return this.buildCharacter(random, defn, defaultState, playerLevel, adjustment, location, depth, runt, elite, monster, spawnName);
   }

   /**
    * defn must have base stats registered for its type, since the copy returned by getStats is
    * dereferenced without a null check.
    */
   public ScriptedNpc buildCharacter(WorldRandom random, CharacterDefinition defn, AnimationKey defaultState, long playerLevel, long adjustment, Tile location, long depth, boolean runt, boolean elite, boolean monster, String spawnName) {
      TargetFilter filter;
      // A spawn type is only chosen for elite or monstrous spawns, or when a global override
      // forces them; an explicit spawnName wins over a random pick and yields null when no spawn
      // type has that name.
      if (elite || monster || this.onlySpawnElites || this.onlySpawnMonstrous) {
         if (spawnName != null) {
            filter = this.spawnTypes.get(spawnName);
         } else {
            filter = this.pickSpawnType(random, defn.getId());
         }
      } else {
         filter = null;
      }

      GameDataRegistry stats = this.getStats(defn.getId());
      // Example: player level 10, adjustment 2 and depth -3 (deficit 2) give baseLevel 14; a
      // negative sum is raised to 0.
      long baseLevel = playerLevel + adjustment + deficitOf(depth);
      if (baseLevel < 0L) {
          baseLevel = 0L;
      }

      // With baseLevel 14 and levelMultiplier 0.1, delta is 1.4, so scaled stats below become 2.4
      // times their base.
      float delta = (float)baseLevel * this.levelMultiplier;
      if (delta < 0.0F) {
          delta = 0.0F;
      }

      // LEVEL takes baseLevel with a floor of 0 and keeps the maximum carried in the copied stats.
      stats.putTarget(new RangedValue(CharacterStat.LEVEL, baseLevel, 0, 0L, stats.getTarget(CharacterStat.LEVEL).getMax()));
      int offset;
      // The bonus is added to adjustment after baseLevel and delta are fixed, so it does not
      // change this scaling; it is only stored in LEVEL_OFFSET, which updateLevelIfLower later
      // adds to its target. Example: adjustment 2 and eliteLevelBonus 3 store an offset of 5.
      if (!monster && !this.onlySpawnMonstrous) {
         if (elite || this.onlySpawnElites) {
            offset = this.eliteLevelBonus;
            adjustment += (long)offset;
         }
      } else {
         offset = this.monstrousLevelBonus;
         adjustment += (long)offset;
      }

      // A zero offset leaves LEVEL_OFFSET as copied; the minimum is min(0, adjustment), so a
      // negative offset such as -4 stays within the range.
      if (adjustment != 0L) {
         RangedValue range = stats.getTarget(CharacterStat.LEVEL_OFFSET);
         stats.putTarget(new RangedValue(CharacterStat.LEVEL_OFFSET, adjustment, 0, Math.min(0L, adjustment), range.getMax()));
      }

      RangedValue range = stats.getTarget(CharacterStat.LIFE);
      RangedValue added;
      // Runts get exactly 1 life, minimum kept from the base, regardless of level.
      if (runt || this.onlySpawnRunts) {
         added = new RangedValue(CharacterStat.LIFE, 1L, 0, range.getMin(), 1L);
      } else {
         // Example: life 100 of 100 with delta 1.4 becomes 240 of 240; the float result is
         // truncated toward zero by the long cast.
         added = new RangedValue(CharacterStat.LIFE, (long)(range.getValue() + range.getValue() * delta), 0, range.getMin(), (long)(range.getMax() + range.getMax() * delta));
      }

      stats.putTarget(added);
      range = stats.getTarget(CharacterStat.XP);
      stats.putTarget(new RangedValue(CharacterStat.XP, (long)(range.getValue() + range.getValue() * delta), 0, range.getMin(), (long)(range.getMax() + range.getMax() * delta)));
      // Each of the three damage stats scales its base value and its primary range bounds by 1 +
      // delta, while the secondary range is carried over unchanged.
      ScaledStat scaled1 = stats.getControl(CombatStat.NORMAL_MELEE_DAMAGE);
      stats.putControl(new ScaledStat(CombatStat.NORMAL_MELEE_DAMAGE, scaled1.getBaseValue() + scaled1.getBaseValue() * (double)delta, new LongRange((long)(scaled1.getPrimaryScaler().getMin() + scaled1.getPrimaryScaler().getMin() * delta), (long)(scaled1.getPrimaryScaler().getMax() + scaled1.getPrimaryScaler().getMax() * delta)), new FloatRange(scaled1.getSecondaryScaler().getMin(), scaled1.getSecondaryScaler().getMax())));
      scaled1 = stats.getControl(CombatStat.NORMAL_MAGIC_DEALING);
      stats.putControl(new ScaledStat(CombatStat.NORMAL_MAGIC_DEALING, scaled1.getBaseValue() + scaled1.getBaseValue() * (double)delta, new LongRange((long)(scaled1.getPrimaryScaler().getMin() + scaled1.getPrimaryScaler().getMin() * delta), (long)(scaled1.getPrimaryScaler().getMax() + scaled1.getPrimaryScaler().getMax() * delta)), new FloatRange(scaled1.getSecondaryScaler().getMin(), scaled1.getSecondaryScaler().getMax())));
      scaled1 = stats.getControl(CombatStat.NORMAL_RANGED_DEALING);
      stats.putControl(new ScaledStat(CombatStat.NORMAL_RANGED_DEALING, scaled1.getBaseValue() + scaled1.getBaseValue() * (double)delta, new LongRange((long)(scaled1.getPrimaryScaler().getMin() + scaled1.getPrimaryScaler().getMin() * delta), (long)(scaled1.getPrimaryScaler().getMax() + scaled1.getPrimaryScaler().getMax() * delta)), new FloatRange(scaled1.getSecondaryScaler().getMin(), scaled1.getSecondaryScaler().getMax())));
      String name = random.randomId();
      Tile loc = location.copy();
      // A missing initial state falls back to IDLE_DOWN.
      if (defaultState == null) {
         defaultState = AnimationKey.IDLE_DOWN;
      }

      boolean forceRunt = runt || this.onlySpawnRunts;
      // Monstrous forces the elite flag as well, both per call and through onlySpawnMonstrous.
      boolean forceElite = elite || this.onlySpawnElites || this.onlySpawnMonstrous;
      boolean forceMonster = monster || this.onlySpawnMonstrous;
      ScriptedNpc npc = new ScriptedNpc(name, defn, loc, depth, defaultState, stats, this, forceRunt, forceElite, forceMonster, filter == null ? null : filter.getName());
      // A name is generated only when the copied stats do not already carry a CHARACTER_NAME
      // state.
      if (npc.getStats().findState(PersonalKey.CHARACTER_NAME.getKey()) == null) {
         npc.getStats().putState(new PersonalStat(PersonalKey.CHARACTER_NAME, this.getNameGenerator().generateName(random)));
      }

      return npc;
   }

   /**
    * Returns a spawn type that is not active and accepts currentName, or null when the list is
    * empty or none qualifies; the single-entry case makes no random draw.
    */
   public TargetFilter pickSpawnType(WorldRandom random, String currentName) {
      int count = this.spawnTypeList.size();
      if (count == 0) {
          return null;
      } else if (count == 1) {
         TargetFilter filter = this.spawnTypeList.get(0);
         if (!filter.isActive() && filter.accepts(currentName)) {
            return filter;
         }

         return null;
      } else {
         int index = random.getGameRandom().nextInt(count);

         // try every spawn type once, starting at a random one
         for(int i = 0; i < count; ++i) {
            // Example: with 4 spawn types and a random start of 2, the types are tried in the
            // order 2, 3, 0, 1.
            int pointer = (index + i) % count;
            TargetFilter filter = this.spawnTypeList.get(pointer);
            if (!filter.isActive() && filter.accepts(currentName)) {
               return filter;
            }
         }

          return null;
      }
   }

   public ActivityDefinition getTemplate(String id) {
      return this.templates.get(id);
   }

   public ActivityGroup getGroup(String guid) {
      return this.groups.get(guid);
   }

   public CharacterDefinition getCharacter(String identifier) {
      return this.characters.get(identifier);
   }

   public TargetFilter getSpawnType(String name) {
      return this.spawnTypes.get(name);
   }

   public NameGenerator getNameGenerator() {
      return this.nameGenerator;
   }

   public NpcGroup getNpcGroup(String group) {
      // A null group name returns null without a lookup.
      if (group == null) {
          return null;
      } else {
         return this.npcGroups.get(group);
      }
   }

   public AiPersonality getPersonality(String identifier) {
      return this.personalities.get(identifier);
   }

   /**
    * Returns a new copy on each call, so the caller may change it without touching the base that
    * later NPCs of the same type start from.
    */
   public GameDataRegistry getStats(String identifier) {
      CharacterDefinition def = this.getCharacter(identifier);
      return def == null ? null : this.copyStats(def.getType());
   }

   /**
    * Returns the shared base registry itself, not a copy; setLevel reads it, and every later
    * copyStats copies from it, so callers must not change it.
    */
   public GameDataRegistry getBaseStats(String identifier) {
      CharacterDefinition def = this.getCharacter(identifier);
      return def == null ? null : this.baseStats.get(def.getType());
   }

   public GameDataRegistry copyStats(String type) {
      GameDataRegistry source = this.baseStats.get(type);
      return source == null ? null : source.copy();
   }

   /**
    * Starts at a random group and tries each group once, wrapping; the first group with characters
    * yields a uniformly chosen member. Example: 3 groups with start 1 tries groups 1, 2, 0. Null
    * or empty input, or no populated group, returns null. Group names are matched
    * case-insensitively, and entries must be non-null for the comparator.
    */
   public CharacterDefinition pickCharacterForGroups(Random random, List<String> groups) {
      if (groups != null && !groups.isEmpty()) {
         int gc = groups.size();
         int index = random.nextInt(gc);
         int i = index;

         for(int cnt = gc + index; i < cnt; ++i) {
            String id = groups.get(i % gc);
            List<CharacterDefinition> list = this.charactersByGroup.get(id);
            if (list != null && !list.isEmpty()) {
               return list.get(random.nextInt(list.size()));
            }
         }
      }

      return null;
   }

   public void updateLevelIfLower(GameSession2<?> session, WorldRandom random, EffectRegistry effects, ScriptedNpc npc, long level) {
      GameDataRegistry stats = npc.getStats();
      // The DISABLE_LEVEL_UPDATES effect marks the NPC as already handled, and while it is present
      // this method does nothing.
      if (!stats.hasEffect(StatusEffect.DISABLE_LEVEL_UPDATES.getStatId())) {
         if (npc.getSpawnTypeName() != null) {
            // Every effect listed in that type's
            // tags is attached, and unknown effect ids are logged and skipped.
            TargetFilter filter = this.getSpawnType(npc.getSpawnTypeName());
            if (filter != null) {
               List<String> list = filter.getTags();
               int i = 0;
               int cnt = list.size();

               while(true) {
                  if (i >= cnt) {
                     break;
                  }

                  EffectDefinition blueprint = effects.findEffect(list.get(i));
                  if (blueprint == null) {
                     Log2.warnWith("*** Missing CharacterEffect on Elite Spawn: " + filter.getKind() + " skipping it.", this);
                  } else {
                     ActiveEffect ee = ActiveEffect.create(npc.getUniqueId(), blueprint);
                     ee.setProcessed(true);
                     npc.addEffect(session, ee);
                  }

                  ++i;
               }
            }
         }

         // The mark is added before the level comparison, so the spawn-type effects are attached
         // and the level raised on the first call only, even when no raise was needed then.
         stats.addEffect(StatusEffect.DISABLE_LEVEL_UPDATES.getStatId());
         long levelOffset = npc.getStatCalculator().sumCountFor(CharacterStat.LEVEL_OFFSET);
         // Target level is level + LEVEL_OFFSET + deficitOf(depth). The NPC is only ever
         // raised, never lowered.
         long targetLevel = level + levelOffset + deficitOf(npc.getCreatedAt());
         // Example: level 10, LEVEL_OFFSET 3 and a created-at value of -2 (deficit 1) give target
         // 14; a current level of 12 is raised to 14, while a current level of 15 stays.
         long currentLevel = stats.getTarget(CharacterStat.LEVEL).getValue();
         if (currentLevel < targetLevel) {
            this.setLevel(session, random, effects, npc, targetLevel);
         }
      }
   }

   /**
    * Rescales from the type's base stats, not from the NPC's current ones, so repeated calls do
    * not compound. Nothing happens when the level is unchanged, and when level * levelMultiplier
    * is zero or below, even the LEVEL stat keeps its old value.
    */
   public void setLevel(GameSession2<?> session, WorldRandom random, EffectRegistry effects, ScriptedNpc npc, long level) {
      GameDataRegistry stats = npc.getStats();
      RangedValue levelStat = stats.getTarget(CharacterStat.LEVEL);
      if (levelStat.getValue() != level) {
         float mod = (float)level * this.levelMultiplier;
         if (mod < 0.0F) {
            mod = 0.0F;
         }

         if (!(mod <= 0.0F)) {
            GameDataRegistry base = this.getBaseStats(npc.getOwnerName());
            stats.putTarget(new RangedValue(CharacterStat.LEVEL, level, 0, 0L, levelStat.getMax()));
            RangedValue cTarget = stats.getTarget(CharacterStat.LIFE);
            RangedValue bTarget = base.getTarget(CharacterStat.LIFE);
            // The new life maximum is the base life value scaled by 1 + mod. Example: base 100 and
            // mod 1.4 give 240, and current life 50 of 120 becomes 100 of 240.
            long life = (long)(bTarget.getValue() + bTarget.getValue() * mod);
            // keeps the current share of life at the new maximum
            stats.putTarget(new RangedValue(CharacterStat.LIFE, (long)((double)life * ((double)cTarget.getValue() / (double)cTarget.getMax())), 0, bTarget.getMin(), life));
            bTarget = base.getTarget(CharacterStat.XP);
            // XP, and the damage stats below, are rebuilt from base in the same way as in
            // buildCharacter, with the secondary ranges copied unchanged.
            stats.putTarget(new RangedValue(CharacterStat.XP, (long)(bTarget.getValue() + bTarget.getValue() * mod), 0, bTarget.getMin(), (long)(bTarget.getMax() + bTarget.getMax() * mod)));
            ScaledStat bs = base.getControl(CombatStat.NORMAL_MELEE_DAMAGE);
            stats.putControl(new ScaledStat(CombatStat.NORMAL_MELEE_DAMAGE, bs.getBaseValue() + bs.getBaseValue() * (double)mod, new LongRange((long)(bs.getPrimaryScaler().getMin() + bs.getPrimaryScaler().getMin() * mod), (long)(bs.getPrimaryScaler().getMax() + bs.getPrimaryScaler().getMax() * mod)), new FloatRange(bs.getSecondaryScaler().getMin(), bs.getSecondaryScaler().getMax())));
            bs = base.getControl(CombatStat.NORMAL_MAGIC_DEALING);
            stats.putControl(new ScaledStat(CombatStat.NORMAL_MAGIC_DEALING, bs.getBaseValue() + bs.getBaseValue() * (double)mod, new LongRange((long)(bs.getPrimaryScaler().getMin() + bs.getPrimaryScaler().getMin() * mod), (long)(bs.getPrimaryScaler().getMax() + bs.getPrimaryScaler().getMax() * mod)), new FloatRange(bs.getSecondaryScaler().getMin(), bs.getSecondaryScaler().getMax())));
            bs = base.getControl(CombatStat.NORMAL_RANGED_DEALING);
            stats.putControl(new ScaledStat(CombatStat.NORMAL_RANGED_DEALING, bs.getBaseValue() + bs.getBaseValue() * (double)mod, new LongRange((long)(bs.getPrimaryScaler().getMin() + bs.getPrimaryScaler().getMin() * mod), (long)(bs.getPrimaryScaler().getMax() + bs.getPrimaryScaler().getMax() * mod)), new FloatRange(bs.getSecondaryScaler().getMin(), bs.getSecondaryScaler().getMax())));
         }
      }
   }

   /**
    * Returns a new list on each call, so callers may change it; its order follows the backing
    * HashMap and is not defined.
    */
   public List<CharacterDefinition> getAllCharacters() {
      return new ArrayList(this.characters.values());
   }
}
