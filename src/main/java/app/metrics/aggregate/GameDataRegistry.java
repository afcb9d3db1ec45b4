/*
 * Keeps the mutable stat state of one game entity: a set of effect ids, plus three maps of states,
 * controls and targets, each keyed by the entry's own getKey. The constructor seeds one control
 * for every CombatStat and one target for every CharacterStat, while effects and states start
 * empty. Put methods replace entries by key, and every list getter returns a fresh snapshot. copy
 * and restoreFrom transfer entry references rather than duplicating the entry objects, so a
 * snapshot and its source share the same ScaledStat, RangedValue and PersonalStat instances.
 */
package app.metrics.aggregate;

import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.entry.RangedValue;
import app.metrics.entry.ScaledStat;
import app.metrics.filter.SimpleStatId;
import app.stat.personal.PersonalStat;
import app.util2.FloatRange;
import app.util2.LongRange;
import app.util2.ParseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameDataRegistry {

    /**
     * The enum values arrays are cached once, so the constructor does not rebuild them for every
     * registry.
     */
    private static final CombatStat[] CONTROL_KINDS = CombatStat.values();
    private static final CharacterStat[] TARGET_KINDS = CharacterStat.values();
    private static final int CONTROL_KIND_COUNT = CONTROL_KINDS.length;
    private static final int TARGET_KIND_COUNT = TARGET_KINDS.length;
    
    private final Set<SimpleStatId> effects = new HashSet<>();
    private final Map<String, PersonalStat> states = new HashMap<>();
    private final Map<String, ScaledStat> controls = new HashMap<>();
    private final Map<String, RangedValue> targets = new HashMap<>();
   
    public GameDataRegistry()
    {
        for(int i = 0; i < CONTROL_KIND_COUNT; i++)
        {
            CombatStat ck = CONTROL_KINDS[i];
            // Each control starts at 0.0 with LongRange.ZERO and FloatRange.ONE, so getControl
            // finds an entry for every CombatStat right after construction.
            controls.put(ck.getKey(), new ScaledStat(ck, 0.0, LongRange.ZERO, FloatRange.ONE));
        }
        for(int i = 0; i < TARGET_KIND_COUNT; i++)
        {
            CharacterStat tk = TARGET_KINDS[i];
            targets.put(tk.getKey(), new RangedValue(tk, 0L, 0, 0L, 0L));
        }
    }
    
    /**
     * Returns false when the id is already present, because the set holds no duplicates.
     */
    public boolean addEffect(SimpleStatId combatEffect)
    {
        return effects.add(combatEffect);
    }
    
    public boolean addEffects(Collection<SimpleStatId> combatEffects)
    {
        return effects.addAll(combatEffects);
    }
    
    public GameDataRegistry copy()
    {
        // The new registry already holds the seeded defaults, and putAll then overwrites them by
        // key with this registry's entries.
        GameDataRegistry out = new GameDataRegistry();
        out.effects.addAll(effects);
        out.states.putAll(states);
        out.targets.putAll(targets);
        out.controls.putAll(controls);
        return out;
    }
    
    public boolean removeEffect(SimpleStatId combatEffect)
    {
        return effects.remove(combatEffect);
    }
    
    public void putTarget(RangedValue v)
    {
        // An existing entry under the same key is replaced. A value whose key is not a
        // CharacterStat key is added as an extra entry that findTarget can reach.
        targets.put(v.getKey(), v);
    }
    
    public void putControl(ScaledStat v)
    {
        controls.put(v.getKey(), v);
    }
    
    /**
     * Returns null only when no entry exists under the stat's key.
     */
    public RangedValue getTarget(CharacterStat tK)
    {
        return targets.get(tK.getKey());
    }
    
    public RangedValue findTarget(String key)
    {
        return targets.get(key);
    }
    
    public ScaledStat getControl(CombatStat tK)
    {
        return controls.get(tK.getKey());
    }
    
    public ScaledStat findControl(String key)
    {
        return controls.get(key);
    }
    
    public PersonalStat findState(String key)
    {
        return states.get(key);
    }
    
    /**
     * An absent state gives false, and false is also the default handed to ParseUtil for the
     * stored text.
     */
    public boolean isStateEnabled(String key)
    {
        PersonalStat ps = states.get(key);
        if(ps == null) return false;
        return ParseUtil.parseBooleanOrDefault(ps.getValue(), false);
    }
    
    /**
     * An absent state returns -1, and -1 is also the parse default, so a caller cannot tell a
     * missing state from a stored -1.
     */
    public long getStateLong(String key)
    {
        PersonalStat ps = states.get(key);
        if(ps == null) return -1L;
        return ParseUtil.parseLongOrDefault(ps.getValue(), -1L);
    }
    
    public String getStateValue(String key)
    {
        PersonalStat ps = states.get(key);
        if(ps == null) return null;
        return ps.getValue();
    }
    
    public boolean hasEffect(SimpleStatId effect)
    {
        return effects.contains(effect);
    }
    
    /**
     * Iteration order of the backing HashSet is unspecified, so the list order may vary between
     * calls.
     */
    public List<SimpleStatId> getEffects()
    {
        return new ArrayList<>(effects);
    }   
    
    public List<String> getTargetNames()
    {
        return new ArrayList<>(targets.keySet());
    }
    
    public List<RangedValue> getTargets()
    {
        return new ArrayList<>(targets.values());
    }
    
    public List<String> getControlNames()
    {
        return new ArrayList<>(controls.keySet());
    }
    
    public List<ScaledStat> getControls()
    {
        return new ArrayList<>(controls.values());
    }
    
    public List<PersonalStat> getStates()
    {
        return new ArrayList<>(states.values());
    }
    
    /**
     * Each collection is cleared before it is refilled, so entries this registry has but the
     * source lacks do not survive.
     */
    public void restoreFrom(GameDataRegistry source) {
        effects.clear();
        effects.addAll(source.effects);
        states.clear();
        states.putAll(source.states);
        controls.clear();
        controls.putAll(source.controls);
        targets.clear();
        targets.putAll(source.targets);
    }

    public void putState(PersonalStat state) {
        states.put(state.getKey(), state);
    }
}
