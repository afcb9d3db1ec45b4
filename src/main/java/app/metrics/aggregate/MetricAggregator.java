/*
 * Totals one stat across a root GameDataRegistry and every entry of a MetricIndex. The root's
 * value starts the total. Each GameDataRegistry listed under the index's long keys adds its own
 * value. Each nested MetricAggregator listed under the double keys adds its whole recursive total.
 * Long totals read a RangedValue's max or current value; double totals read a ScaledStat's base,
 * max, min or computed value. An addend that would push the total past a bound is dropped whole,
 * not clamped. Excluding variants skip the listed keys at this level only, and summarize variants
 * also return a flag in a pooled LongSummary or DoubleSummary.
 */
package app.metrics.aggregate;

import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.entry.RangedValue;
import app.metrics.entry.ScaledStat;
import app.metrics.filter.SimpleStatId;
import app.state.WorldRandom;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MetricAggregator {
    /**
     * Shared empty set passed by the no-exclusion overloads, so those calls skip no key.
     */
    private final Set<String> noExclusions = Collections.emptySet();
    private final GameDataRegistry root;
    /**
     * Read live on every call, so entries put into or removed from the index change the next total
     * without rebuilding this aggregator.
     */
    private final MetricIndex index;

    public MetricAggregator(GameDataRegistry root, MetricIndex index) {
        this.root = root;
        this.index = index;
    }

    public long sumLong(String id) {
        return sumLongExcluding(id, noExclusions);
    }

    /**
     * Starts from the root's max, adds each long entry's max for id, then each nested aggregator's
     * sumLong(id); a key in exclusions is skipped at this level.
     */
    public long sumLongExcluding(String id, Set<String> exclusions) {
        long value = 0;
        RangedValue rv = root.findTarget(id);
        // A missing target contributes nothing instead of failing; the same holds for each long
        // entry below.
        if (rv != null) {
            value += rv.getMax();
        }

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String key = longKeys.get(k);
            if (exclusions.contains(key)) {
                continue;
            }

            // The key comes from the index's own list, which putLongEntry and removeLongEntry keep
            // in step with the map.
            GameDataRegistry et = index.getLongEntry(key);
            rv = et.findTarget(id);
            if (rv != null) {
                long add = rv.getMax();
                // The bound tested follows the sign of the running total, not of the addend. With
                // value 10 and add 5, MAX_VALUE-1-10 exceeds 5, so 5 is added. With value 0 the
                // test becomes MIN_VALUE+1 < add, which passes for any add above MIN_VALUE+1. An
                // addend that fails the test is dropped whole.
                if (value > 0) {
                    if (((Long.MAX_VALUE - 1) - value) > add) {
                        value += add;
                    }
                } else {
                    if (((Long.MIN_VALUE + 1) - value) < add) {
                        value += add;
                    }
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String key = masKeys.get(k);
            if (exclusions.contains(key)) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(key);
            // The nested aggregator is asked for its total with no exclusions, so the exclusion
            // set reaches only this level.
            long subValue = mas.sumLong(id);

            if (value > 0) {
                if (((Long.MAX_VALUE - 1) - value) > subValue) {
                    value += subValue;
                }
            } else {
                if (((Long.MIN_VALUE + 1) - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    /**
     * Same as sumLongExcluding but also reports whether an excluded source was skipped while the total was non-zero.
     */
    public LongSummary summarizeLong(String id, Set<String> exclusions) {
        long value = 0;
        RangedValue rv = root.findTarget(id);
        if (rv != null) {
            value += rv.getMax();
        }

        // Becomes true the first time an excluded long entry with a target, or an excluded nested
        // aggregator, is met while the running total is non-zero. After that, further excluded
        // keys are skipped before any lookup.
        boolean hit = false;

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String key = longKeys.get(k);
            boolean excl = exclusions.contains(key);
            if (excl && hit) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(key);
            rv = et.findTarget(id);
            if (rv != null) {
                long add = rv.getMax();
                // An excluded max is never added; it only decides hit. Example: root max 0, an
                // excluded key first leaves hit false because value is 0; an excluded key met
                // after value reached 7 sets it.
                if (excl) {
                    if (value != 0) {
                        hit = true;
                    }
                    continue;
                }

                if (value > 0) {
                    if (((Long.MAX_VALUE - 1) - value) > add) {
                        value += add;
                    }
                } else {
                    if (((Long.MIN_VALUE + 1) - value) < add) {
                        value += add;
                    }
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String key = masKeys.get(k);
            boolean excl = exclusions.contains(key);
            if (excl && hit) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(key);
            // For an excluded key this nested total is computed but not used; only the running
            // total decides hit.
            long subValue = mas.sumLong(id);
            if (excl) {
                if (value != 0) {
                    hit = true;
                }
                continue;
            }

            if (value > 0) {
                if (((Long.MAX_VALUE - 1) - value) > subValue) {
                    value += subValue;
                }
            } else {
                if (((Long.MIN_VALUE + 1) - value) < subValue) {
                    value += subValue;
                }
            }
        }

        // The summary is taken from LongSummary's pool; recycle() zeroes it and hands it back.
        return LongSummary.of(value, hit);
    }

    public long sumCountFor(CharacterStat cs) {
        return sumCountExcluding(cs.getKey(), noExclusions);
    }

    public long sumCount(String id) {
        return sumCountExcluding(id, noExclusions);
    }

    /**
     * Same walk as sumLongExcluding, but reads each RangedValue's current value instead of its max
     * and folds modifiers into the long entries' addends.
     */
    public long sumCountExcluding(String id, Set<String> exclusions) {
        long value = 0;
        RangedValue rv = root.findTarget(id);
        if (rv == null) {
            value = 0;
        } else {
            value = rv.getValue();
        }

        int k, n;
        List<String> longKeys = index.getLongKeys();
        n = longKeys.size();
        // Modifier points accumulate across long entries within this call only. Each nested
        // sumCount keeps its own count, and a remainder left after the loop is not added.
        int overs = 0;
        for (k = 0; k < n; ++k) {
            String key = longKeys.get(k);
            if (exclusions.contains(key)) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(key);
            rv = et.findTarget(id);
            long add = 0;
            if (rv == null) {
                add = 0;
            } else {
                add = rv.getValue();
                // Whole hundreds move into this entry's addend once overs exceeds 100. Modifiers
                // 60 then 70 give overs 60 with no carry, then 130, so this entry gets +1 and
                // overs drops to 30. A total of exactly 100 carries nothing until a later modifier
                // pushes it above 100.
                overs += rv.getModifier();
                if (overs > 100) {
                    add += (overs / 100);
                    overs %= 100;
                }
            }

            // As in sumLong, the bound tested depends on the sign of the running total. An addend
            // outside the range is still dropped whole.
            if (value > 0) {
                if (((Long.MAX_VALUE - 1) - value) > add) {
                    value += add;
                }
            } else {
                if (((Long.MIN_VALUE + 1) - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        n = masKeys.size();
        for (k = 0; k < n; ++k) {
            String key = masKeys.get(k);
            if (exclusions.contains(key)) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(key);
            // Nested totals use sumCount with no exclusions, each with its own overs.
            long subValue = mas.sumCount(id);

            if (value > 0) {
                if (((Long.MAX_VALUE - 1) - value) > subValue) {
                    value += subValue;
                }
            } else {
                if (((Long.MIN_VALUE + 1) - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    /**
     * Like sumCountExcluding, but here hit depends on the excluded addend being non-zero rather
     * than on the running total as in summarizeLong.
     */
    public LongSummary summarizeCount(String id, Set<String> exclusions) {
        long value = 0;
        RangedValue rv = root.findTarget(id);
        if (rv == null) {
            value = 0;
        } else {
            value = rv.getValue();
        }

        int k, n;
        List<String> longKeys = index.getLongKeys();
        n = longKeys.size();
        boolean hit = false;
        int overs = 0;

        for (k = 0; k < n; ++k) {
            String key = longKeys.get(k);
            boolean excl = exclusions.contains(key);
            if (excl && hit) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(key);
            rv = et.findTarget(id);
            long add = 0;
            if (rv == null) {
                add = 0;
            } else {
                add = rv.getValue();
                // Modifiers are folded in before the exclusion test. A carry landing on an
                // excluded entry is dropped with that entry. Once hit is true, excluded entries
                // are skipped before this point, so their modifiers no longer count.
                overs += rv.getModifier();
                if (overs > 100) {
                    add += (overs / 100);
                    overs %= 100;
                }
            }

            // A non-zero excluded addend, even one made only of a carry, sets hit and is never
            // added.
            if (excl) {
                if (add != 0) {
                    hit = true;
                }
                continue;
            }

            if (value > 0) {
                if (((Long.MAX_VALUE - 1) - value) > add) {
                    value += add;
                }
            } else {
                if (((Long.MIN_VALUE + 1) - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        n = masKeys.size();
        for (k = 0; k < n; ++k) {
            String key = masKeys.get(k);
            boolean excl = exclusions.contains(key);
            if (excl && hit) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(key);
            long subValue = mas.sumCount(id);
            if (excl) {
                if (subValue != 0) {
                    hit = true;
                }
                continue;
            }

            if (value > 0) {
                if (((Long.MAX_VALUE - 1) - value) > subValue) {
                    value += subValue;
                }
            } else {
                if (((Long.MIN_VALUE + 1) - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return LongSummary.of(value, hit);
    }

    public double sumDoubleByKey(CombatStat key) {
        return sumDoubleByKeyExcluding(key, noExclusions);
    }

    /**
     * Controls are looked up by CombatStat through getControl at this level, but nested
     * aggregators are asked through sumDouble(key.getKey()), so nested levels look them up by
     * string through findControl.
     */
    public double sumDoubleByKeyExcluding(CombatStat key, Set<String> exclusions) {
        double value = 0;
        ScaledStat sc = root.getControl(key);
        if (sc == null) {
            value = 0;
        } else {
            value = sc.getBaseValue();
        }

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);
            if (exclusions.contains(longKey)) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(longKey);
            sc = et.getControl(key);
            double add = 0;
            if (sc == null) {
                add = 0;
            } else {
                add = sc.getBaseValue();
            }

            // For doubles the bound follows the addend's sign, with limits of ±1E15. With value
            // 9.9E14 and add 2E13, 1E15-9.9E14 is 1E13, which is not above 2E13, so the addend is
            // dropped whole. A zero or negative addend is kept only while -1E15-value < add.
            if (add > 0) {
                if ((1E15 - value) > add) {
                    value += add;
                }
            } else {
                if ((-1E15 - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);
            if (exclusions.contains(masKey)) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(masKey);
            double subValue = mas.sumDouble(key.getKey());
            if (subValue > 0) {
                if ((1E15 - value) > subValue) {
                    value += subValue;
                }
            } else {
                if ((-1E15 - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    public double sumDouble(String key) {
        return sumDoubleExcluding(key, noExclusions);
    }

    /**
     * This method calculates the total double value of the given key, using addition for each of the elements.
     */
    public double sumDoubleExcluding(String key, Set<String> exclusions) {
        // Uses base values, and a missing control is skipped at each level, so a key known nowhere
        // totals 0.
        double value = 0;
        ScaledStat sc = root.findControl(key);
        if (sc != null) {
            value = sc.getBaseValue();
        }

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);
            if (exclusions.contains(longKey)) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(longKey);
            sc = et.findControl(key);
            if (sc == null) {
                continue;
            }

            double add = sc.getBaseValue();
            if (add > 0) {
                if ((1E15 - value) > add) {
                    value += add;
                }
            } else {
                if ((-1E15 - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);
            if (exclusions.contains(masKey)) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(masKey);
            double subValue = mas.sumDouble(key);
            if (subValue > 0) {
                if ((1E15 - value) > subValue) {
                    value += subValue;
                }
            } else {
                if ((-1E15 - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    public double scoreDoubleByKey(CombatStat key) {
        return scoreDoubleExcluding(key.getKey(), noExclusions);
    }

    public double scoreDouble(String key) {
        return scoreDoubleExcluding(key, noExclusions);
    }

    public double scoreDoubleExcluding(String key, Set<String> exclusions) {
        // There is no null check here. The root and every long entry not excluded must return a
        // control for key, since sumDoubleExcluding shows findControl can return null and
        // dereferencing it would throw NullPointerException.
        double value = root.findControl(key).getMaxValue();

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);
            if (exclusions.contains(longKey)) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(longKey);
            double add = et.findControl(key).getMaxValue();
            if (add > 0) {
                if ((1E15 - value) > add) {
                    value += add;
                }
            } else {
                if ((-1E15 - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);
            if (exclusions.contains(masKey)) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(masKey);
            // Nested aggregators add their scoreDouble total with no exclusions.
            double subValue = mas.scoreDouble(key);
            if (subValue > 0) {
                if ((1E15 - value) > subValue) {
                    value += subValue;
                }
            } else {
                if ((-1E15 - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    public DoubleSummary summarizeDoubleByKey(CombatStat key, Set<String> exclusions) {
        // Max-value total by CombatStat, flagged like summarizeCount. An excluded long entry's
        // control is still dereferenced before the exclusion test, so it must exist too.
        double value = root.getControl(key).getMaxValue();
        boolean hit = false;

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);
            boolean excl = exclusions.contains(longKey);
            if (excl && hit) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(longKey);
            double result = et.getControl(key).getMaxValue();
            // A non-zero excluded result sets hit and is never added.
            if (excl) {
                if (result != 0) {
                    hit = true;
                }
                continue;
            }

            if (result > 0) {
                if ((1E15 - value) > result) {
                    value += result;
                }
            } else {
                if ((-1E15 - value) < result) {
                    value += result;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);
            boolean excl = exclusions.contains(masKey);
            if (excl && hit) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(masKey);
            // scoreDoubleByKey goes through key.getKey(), so nested levels resolve the control by
            // string with findControl.
            double result = mas.scoreDoubleByKey(key);
            if (excl) {
                if (result != 0) {
                    hit = true;
                }
                continue;
            }

            if (result > 0) {
                if ((1E15 - value) > result) {
                    value += result;
                }
            } else {
                if ((-1E15 - value) < result) {
                    value += result;
                }
            }
        }

        // Taken from DoubleSummary's pool; recycle() resets it and returns it there.
        return DoubleSummary.of(value, hit);
    }

    public double peakDoubleByKey(CombatStat key) {
        return peakDoubleExcluding(key.getKey(), noExclusions);
    }

    public double peakDouble(String key) {
        return peakDoubleExcluding(key, noExclusions);
    }

    /**
     * Use the min value for any element.
     */
    public double peakDoubleExcluding(String key, Set<String> exclusions) {
        // Same as scoreDoubleExcluding but sums each control's min value, with the same
        // requirement that every visited control exists.
        double value = root.findControl(key).getMinValue();

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);
            if (exclusions.contains(longKey)) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(longKey);
            double add = et.findControl(key).getMinValue();
            if (add > 0) {
                if ((1E15 - value) > add) {
                    value += add;
                }
            } else {
                if ((-1E15 - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);
            if (exclusions.contains(masKey)) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(masKey);
            double subValue = mas.peakDouble(key);
            if (subValue > 0) {
                if ((1E15 - value) > subValue) {
                    value += subValue;
                }
            } else {
                if ((-1E15 - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    public DoubleSummary summarizePeakDouble(CombatStat key, Set<String> exclusions) {
        // For long entries hit follows a non-zero running total, as in summarizeLong. For nested
        // aggregators it follows a non-zero excluded result, as in summarizeDoubleByKey.
        double value = root.getControl(key).getMinValue();
        boolean hit = false;

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);
            boolean excl = exclusions.contains(longKey);
            if (excl && hit) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(longKey);
            double result = et.getControl(key).getMinValue();
            if (excl) {
                if (value != 0) {
                    hit = true;
                }
                continue;
            }

            if (result > 0) {
                if ((1E15 - value) > result) {
                    value += result;
                }
            } else {
                if ((-1E15 - value) < result) {
                    value += result;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);
            boolean excl = exclusions.contains(masKey);
            if (excl && hit) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(masKey);
            double result = mas.peakDoubleByKey(key);
            if (excl) {
                if (result != 0) {
                    hit = true;
                }
                continue;
            }

            if (result > 0) {
                if ((1E15 - value) > result) {
                    value += result;
                }
            } else {
                if ((-1E15 - value) < result) {
                    value += result;
                }
            }
        }

        return DoubleSummary.of(value, hit);
    }

    public double windowDoubleByKey(WorldRandom rand, CombatStat key) {
        // No exclusions. computeValue(rand) is called in a fixed order: the root, then the long
        // entries in sorted key order, then each nested aggregator in its own same order. That
        // order decides which call sees rand in which state. Every control must exist, as there is
        // no null check.
        double value = root.getControl(key).computeValue(rand);

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);

            GameDataRegistry et = index.getLongEntry(longKey);
            double add = et.getControl(key).computeValue(rand);
            if (add > 0) {
                if ((1E15 - value) > add) {
                    value += add;
                }
            } else {
                if ((-1E15 - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);

            MetricAggregator mas = index.getDoubleEntry(masKey);
            double subValue = mas.windowDoubleByKey(rand, key);
            if (subValue > 0) {
                if ((1E15 - value) > subValue) {
                    value += subValue;
                }
            } else {
                if ((-1E15 - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    /**
     * Same as sumDouble but calls computeValue() for each element.
     */
    public double windowDouble(WorldRandom rand, String key) {
        // Like windowDoubleByKey but looked up by string; a missing control is skipped, so
        // computeValue is not called for it.
        double value = 0;
        ScaledStat sc = root.findControl(key);
        if (sc != null) {
            value = sc.computeValue(rand);
        }

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);

            GameDataRegistry et = index.getLongEntry(longKey);
            sc = et.findControl(key);
            if (sc == null) {
                continue;
            }

            double add = sc.computeValue(rand);
            if (add > 0) {
                if ((1E15 - value) > add) {
                    value += add;
                }
            } else {
                if ((-1E15 - value) < add) {
                    value += add;
                }
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);

            MetricAggregator mas = index.getDoubleEntry(masKey);
            double subValue = mas.windowDouble(rand, key);
            if (subValue > 0) {
                if ((1E15 - value) > subValue) {
                    value += subValue;
                }
            } else {
                if ((-1E15 - value) < subValue) {
                    value += subValue;
                }
            }
        }

        return value;
    }

    public boolean hasMatch(SimpleStatId id) {
        return hasMatchExcluding(id, noExclusions);
    }

    /**
     * Returns at the first registry or nested aggregator that reports the effect, so later entries
     * are not visited. Nested aggregators are checked with no exclusions.
     */
    public boolean hasMatchExcluding(SimpleStatId id, Set<String> exclusions) {
        if (root.hasEffect(id)) {
            return true;
        }

        List<String> longKeys = index.getLongKeys();
        for (int k = 0, n = longKeys.size(); k < n; ++k) {
            String longKey = longKeys.get(k);
            if (exclusions.contains(longKey)) {
                continue;
            }

            GameDataRegistry et = index.getLongEntry(longKey);
            if (et.hasEffect(id)) {
                return true;
            }
        }

        List<String> masKeys = index.getDoubleKeys();
        for (int k = 0, n = masKeys.size(); k < n; ++k) {
            String masKey = masKeys.get(k);
            if (exclusions.contains(masKey)) {
                continue;
            }

            MetricAggregator mas = index.getDoubleEntry(masKey);
            if (mas.hasMatch(id)) {
                return true;
            }
        }

        return false;
    }

}
