/*
 * Tracks which movement modes are active for the player and the turn on which each one lapses.
 * activate charges mana and hands off to start, which stores an expiry turn in activeModes and
 * then plays the mode's sound, runs its search action and adds its timed character effect. update
 * and expireModes later drop modes whose expiry turn has been reached. As a session listener it
 * rebuilds activeModes from the saved ability list in onInit and writes it back in onSave.
 */
package app.state;

import app.audio.event.SoundEvent;
import app.audio.player.AmbientSoundController;
import app.callback.TriggerListener;
import app.config.GameSetting;
import app.config.GameSettings;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectRegistry;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.npc.active.PlayerUpdater;
import app.npc.mode.ModeLevel;
import app.npc.mode.MoveMode;
import app.util.log.Log2;
import app.util2.ParseUtil;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class AbilityManager implements SessionListener,TriggerListener {
    private final MoveMode[]modes=MoveMode.values();
    private final PlayerSave playerSave;
    private final PlayerUpdater playerUpdater;
    private final TurnState turnState;
    private final AmbientSoundController soundController;
    /**
     * Maps each active mode to the turn on which it lapses; a mode counts as active exactly while
     * it has a key here.
     */
    private final EnumMap<MoveMode,Integer>activeModes;
    private final int sprintCost;
    private final int sprintDuration;
    private final int searchCost;
    private final int searchDuration;
    private final EffectDefinition sprintEffect;
    private final EffectDefinition searchEffect;
    private final int searchRangePerX;
    private final int searchMaxRadius;

    /**
     * Each cost and duration falls back to its setting's default when the stored string does not
     * parse as an integer. Either effect lookup may give null, and start then skips adding that
     * effect.
     */
    public AbilityManager(PlayerSave playerSave, PlayerUpdater playerUpdater, EffectRegistry effectRegistry, TurnState turnState, AmbientSoundController ambientSoundController, GameSettings gameSettings) {
        this.playerSave=playerSave;
        this.playerUpdater=playerUpdater;
        this.turnState=turnState;
        this.soundController=ambientSoundController;
        this.activeModes=new EnumMap<>(MoveMode.class);
        GameSetting gameSetting=GameSetting.ABILITY_SPRINT_COST;
        this.sprintCost
                =ParseUtil.parseIntWithFallback((gameSettings.getString(gameSetting)),gameSetting.getDefault());
        GameSetting gameSetting2=GameSetting.ABILITY_SPRINT_DURATION;
        this.sprintDuration
                =ParseUtil.parseIntWithFallback((gameSettings.getString(gameSetting2)),gameSetting2.getDefault());
        GameSetting gameSetting3=GameSetting.ABILITY_SEARCH_COST;
        this.searchCost
                =ParseUtil.parseIntWithFallback((gameSettings.getString(gameSetting3)),gameSetting3.getDefault());
        GameSetting gameSetting4=GameSetting.ABILITY_SEARCH_DURATION;
        this.searchDuration
                =ParseUtil.parseIntWithFallback((gameSettings.getString(gameSetting4)),gameSetting4.getDefault());
        this.sprintEffect=effectRegistry.findEffect(gameSettings.getString(GameSetting.SPRINT_CHARACTER_EFFECT));
        this.searchEffect=effectRegistry.findEffect(gameSettings.getString(GameSetting.SEARCH_CHARACTER_EFFECT));
        this.searchRangePerX=gameSettings.getInt(GameSetting.SEARCH_RANGE_PER_X_PER);
        this.searchMaxRadius=gameSettings.getInt(GameSetting.SEARCH_RANGE_MAX_RADIUS);
    }

    @Override
    public void onInit(GameSession2<?>session) {
        // Cleared first so modes from a previously loaded session do not carry over.
        this.activeModes.clear();
        List<ModeLevel>list=(List)session.getDatabaseState().getAbilities().get();
        if(list!=null) {
            int i=0;
            for(int j=list.size();i<j;i++) {
                ModeLevel modeLevel=list.get(i);
                // The saved level field holds the expiry turn that onSave wrote, so a reloaded
                // mode lapses on the same turn as before.
                this.activeModes.put(modeLevel.getMode(),Integer.valueOf(modeLevel.getLevel()));
            }
        }
    }

    @Override
    public void onStart(GameSession2<?>session) {
    }

    @Override
    public void onPreSave(GameSession2<?>session) {
    }

    /**
     * Refuses a mode that is already active or that the player cannot afford. The cost is taken
     * from the current mana value only after both checks pass, so a refusal changes nothing.
     */
    public void activate(GameSession2<?>gameSession2,MoveMode moveMode) {
        if(this.activeModes.containsKey(moveMode)) {
            Log2.warnWith("Skipping activate "+(moveMode.getLabel())+", already active",this);
            return;
        }
        CharacterBase player=this.playerSave.getPlayerEntity();
        RangedValue rangedValue=(RangedValue)player.getStats().getTarget(CharacterStat.MANA);
        long value=rangedValue.getValue();
        // Only SPRINT uses the sprint cost; every other mode, not just SEARCH, is charged the
        // search cost.
        long j=MoveMode.SPRINT==moveMode?(long)this.sprintCost:(long)this.searchCost;
        if(value<j) {
            Log2.warnWith("Skipping activate "+(moveMode.getLabel())+", player too mana poor",this);
        }
        else {
            // If mana exactly equals the cost it drops to zero, and activation still goes ahead.
            player.getStats().putTarget(rangedValue.subtract(j));
            start(gameSession2,moveMode);
        }
    }

    public void start(GameSession2<?>session,MoveMode moveMode) {
        CharacterBase player=this.playerSave.getPlayerEntity();
        int j=this.turnState.getTurn();
        int i=MoveMode.SPRINT==moveMode?this.sprintDuration:this.searchDuration;
        // expiry turn, wrapping around on overflow
        int i2=j>=Integer.MAX_VALUE-i?i-(Integer.MAX_VALUE-j):j+i;
        this.activeModes.put(moveMode,Integer.valueOf(i2));
        switch(moveMode) {
            case SEARCH:
                this.playerUpdater.performSearch();
                this.soundController.playSoundKey(SoundEvent.SEARCH);
                if(this.searchEffect!=null) {
                    ActiveEffect create=ActiveEffect.create(player.getUniqueId(),this.searchEffect);
                    // The effect gets the raw duration in turns, not the absolute expiry turn
                    // stored in activeModes.
                    create.setTurnsLeft(i);
                    player.addEffect(session,create);
                }
                session.getChatState().refresh();
                break;
            case SPRINT:
                this.soundController.playSoundKey(SoundEvent.SPRINT);
                if(this.sprintEffect!=null) {
                    ActiveEffect create2=ActiveEffect.create(player.getUniqueId(),this.sprintEffect);
                    create2.setTurnsLeft(i);
                    player.addEffect(session,create2);
                    break;
                }
                break;
            // Modes other than SEARCH and SPRINT are still recorded as active above, but get no
            // sound or effect.
            default:
                break;
        }
    }

    /**
     * Removes each mode whose expiry turn is at or below the given turn. For example, a mode
     * expiring on turn 12 is dropped by a call with 12 or more and kept by a call with 11. An
     * empty map returns at once.
     */
    public void expireModes(int i) {
        if(!this.activeModes.isEmpty()) {
            int i2=0;
            while(true) {
                MoveMode[]values=this.modes;
                if(i2>=values.length) {
                    return;
                }
                MoveMode moveMode=values[i2];
                Integer num=this.activeModes.get(moveMode);
                if(num!=null&&num.intValue()<=i) {
                    this.activeModes.remove(moveMode);
                }
                i2++;
            }
        }
    }

    /**
     * Drops the mode at once, whatever turns remain; the session argument is not used.
     */
    public void deactivate(GameSession2<?>gameSession2,MoveMode moveMode) {
        this.activeModes.remove(moveMode);
    }

    public int getSearchMaxRadius() {
        return this.searchMaxRadius;
    }

    public int getSearchRangePerX() {
        return this.searchRangePerX;
    }

    public boolean isActive(MoveMode moveMode) {
        return this.activeModes.containsKey(moveMode);
    }

    /**
     * This compares the cost against the stat calculator's summed mana count, where activate reads
     * the current mana value.
     */
    public boolean canActivate(MoveMode moveMode) {
        if(this.activeModes.containsKey(moveMode)) {
            return false;
        }
        long j=this.playerSave.getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.MANA);
        if(MoveMode.SPRINT==moveMode) {
            return j>=this.sprintCost;
        }
        return j>=this.searchCost;
    }

    @Override
    public void update(GameSession2<?>gameSession2,long i) {
        expireModes((int) i);
    }

    @Override
    public void onSave(GameSession2<?>gameSession2) {
        List<ModeLevel> arrayList=new ArrayList<>();
        int i=0;
        while(true){
            MoveMode[]values=this.modes;
            if(i>=values.length) {
                break;
            }
            MoveMode moveMode=values[i];
            if(this.activeModes.containsKey(moveMode)) {
                Integer num=this.activeModes.get(moveMode);
                if(num!=null) {
                    arrayList.add(new ModeLevel(moveMode,num.intValue()));
                }
            }
            i++;
        }
        // Clearing before put replaces the saved list, so modes that ended since the last save are
        // not kept.
        gameSession2.getDatabaseState().getAbilities().clear();
        gameSession2.getDatabaseState().getAbilities().put(arrayList);
    }
}
