/*
 * Stores call-blocking rules and a call log as two JSON lists in one SharedPreferences file,
 * converted with Gson. The mutators and the load methods run on a single-thread executor shared by
 * every instance, so each read-modify-write of a list completes before the next one starts, and
 * callbacks run on that executor thread. readRules, the find methods and getRulesByGroup read
 * synchronously on the caller's thread. New entries get an id one above the largest stored id.
 * saveRule updates a matching rule instead of adding a duplicate, and how it matches depends on
 * the rule's type.
 */
package tr.com.pelvedor.mobilesecurity.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CallLogsCallback;
import unnamed.CallLogEntry;
import unnamed.BlockingRule;
import unnamed.RulesCallback;
import unnamed.RuleType;

/** Repository to handle blocking rules and call logs using SharedPreferences. */
public class RuleRepository {
    /**
     * Both keys hold JSON arrays; a missing key reads as "[]" and so as an empty list.
     */
    private static final String PREF_RULES = "call_blocking_rules";
    private static final String PREF_LOGS = "call_logs";

    public final SharedPreferences prefs;
    public final Gson gson;
    /**
     * Always set to SHARED_EXECUTOR, so every instance queues behind the same single writer
     * thread.
     */
    public final ExecutorService executor;
    /** One writer for every instance: they all read and write the same two keys. */
    private static final ExecutorService SHARED_EXECUTOR = Executors.newSingleThreadExecutor();
    
    public RuleRepository(Context context) {
        // SharedPreferences keeps this file in memory, so a value written with apply is seen by
        // the next read even before it reaches disk.
        prefs = context.getSharedPreferences("callfilter_prefs", Context.MODE_PRIVATE);
        gson = new Gson();
        executor = SHARED_EXECUTOR;
    }

    /**
     * Writes an empty list rather than removing the key. The callback, if given, runs on the
     * executor thread after the write.
     */
    public void clearCallLogs(Runnable callback) {
        executor.execute(() -> {
            List<CallLogEntry> logs = new ArrayList<>();
            writeCallLogs(logs);
            if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * Matches by id only, so an edited copy of a rule still deletes the stored rule. When no id
     * matches, the unchanged list is written back.
     */
    public void deleteRule(BlockingRule rule) {
        executor.execute(() -> {
            List<BlockingRule> rules = readRules();
            BlockingRule foundRule = null;
            for (BlockingRule r : rules) {
                if (r.id == rule.id) {
                    foundRule = r;
                    break;
                }
            }
            if (foundRule != null) {
                rules.remove(foundRule);
            }
            writeRules(rules);
        });
    }

    /**
     * Returns the largest id plus one: ids 3 and 7 give 8, and an empty list gives 1. A deleted id
     * is reused only if it was the largest.
     */
    public final int nextRuleId(List<BlockingRule> rules) {
        int max = 0;
        for (BlockingRule r : rules) {
            if (r.id > max) max = r.id;
        }
        return max + 1;
    }

    public final int nextCallLogId(List<CallLogEntry> logs) {
        int max = 0;
        for (CallLogEntry l : logs) {
            if (l.id > max) max = l.id;
        }
        return max + 1;
    }

    /**
     * The callback receives the list on the executor thread, not the main thread.
     */
    public void loadCallLogs(CallLogsCallback callback) {
        executor.execute(() -> {
            List<CallLogEntry> list = readCallLogs();
            callback.onLoaded(list);
        });
    }

    /**
     * A null parse result, such as from a stored JSON null, becomes an empty list, so the returned
     * list is never null.
     */
    public final List<CallLogEntry> readCallLogs() {
        String json = prefs.getString(PREF_LOGS, "[]");
        Type t = new TypeToken<List<CallLogEntry>>(){}.getType();
        List<CallLogEntry> list = gson.fromJson(json, t);
        if (list == null) list = new ArrayList<>();
        return list;
    }

    public void loadRules(RulesCallback callback) {
        executor.execute(() -> {
            List<BlockingRule> rules = readRules();
            callback.onLoaded(rules);
        });
    }

    public final List<BlockingRule> readRules() {
        String json = prefs.getString(PREF_RULES, "[]");
        Type t = new TypeToken<List<BlockingRule>>(){}.getType();
        List<BlockingRule> list = gson.fromJson(json, t);
        if (list == null) list = new ArrayList<>();
        return list;
    }

    /**
     * Only GROUP-type rules match, by name (where a group rule keeps its group). A null name never
     * matches.
     */
    public BlockingRule findGroupRule(String groupName) {
        List<BlockingRule> rules = readRules();
        for (BlockingRule r : rules) {
            if (r.type != null && r.type.equals(RuleType.GROUP.getValue())
                    && r.name != null && r.name.equals(groupName)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns the first rule whose number equals the argument, whatever its type; a null argument
     * matches nothing.
     */
    public BlockingRule findRuleByNumber(String number) {
        List<BlockingRule> rules = readRules();
        for (BlockingRule r : rules) {
            if (r.number != null && r.number.equals(number)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns the first rule of the given type. saveRule relies on this to keep one rule for each
     * of the four number-class types.
     */
    public BlockingRule findRuleByType(String type) {
        List<BlockingRule> rules = readRules();
        for (BlockingRule r : rules) {
            if (r.type != null && r.type.equals(type)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Compares groupKey with each rule's type field and returns every match, in stored order, in a
     * new list.
     */
    public List<BlockingRule> getRulesByGroup(String groupKey) {
        List<BlockingRule> rules = readRules();
        List<BlockingRule> filteredRules = new ArrayList<>();

        for (BlockingRule rule : rules) {
            if (rule.type != null && rule.type.equals(groupKey)) {
                filteredRules.add(rule);
            }
        }
        return filteredRules;
    }

    /**
     * The id is assigned on the executor thread from the stored list, so entries added one after
     * another get consecutive ids. The passed entry object itself is modified.
     */
    public void addCallLog(CallLogEntry entry) {
        executor.execute(() -> {
            List<CallLogEntry> list = readCallLogs();
            entry.id = nextCallLogId(list);
            list.add(entry);
            writeCallLogs(list);
        });
    }

    /**
     * rule.type must be non-null, because each branch calls equals on it. A PERSON rule is matched
     * by number, the four number-class types by type, and a GROUP rule by name. A matching rule
     * gets the new settings copied in and keeps its id; otherwise the rule gets a new id and is
     * appended. For example, saving a PERSON rule for a number already stored updates that rule's
     * name, group and flags instead of adding a second rule.
     */
    public void saveRule(BlockingRule rule) {
        executor.execute(() -> {
            List<BlockingRule> rules = readRules();

            if (rule.type.equals(RuleType.PERSON.getValue())) {
                BlockingRule existing = findRuleByNumber(rule.number);
                if (existing != null) {
                    // Mevcut kuralı güncelle
                    existing.groupName = rule.groupName;
                    existing.name = rule.name;
                    existing.blockCalls = rule.blockCalls;
                    existing.blockMessages = rule.blockMessages;
                    existing.notifyOnBlock = rule.notifyOnBlock;
                    existing.logBlocked = rule.logBlocked;
                    replaceRule(rules, existing);
                    writeRules(rules);
                    return;
                }
            } else if (rule.type.equals(RuleType.UNKNOWN_NUMBERS.getValue()) ||
                      (rule.type.equals(RuleType.KNOWN_NUMBERS.getValue())) ||
                      (rule.type.equals(RuleType.ALL_NUMBERS.getValue())) ||
                      (rule.type.equals(RuleType.HIDDEN_NUMBERS.getValue()))) {
                BlockingRule existing = findRuleByType(rule.type);
                if (existing != null) {
                    // Mevcut kuralı güncelle
                    existing.name = rule.name;
                    existing.blockCalls = rule.blockCalls;
                    existing.blockMessages = rule.blockMessages;
                    existing.notifyOnBlock = rule.notifyOnBlock;
                    existing.logBlocked = rule.logBlocked;
                    replaceRule(rules, existing);
                    writeRules(rules);
                    return;
                }
            } else if (rule.type.equals(RuleType.GROUP.getValue())) {
                // The lookup uses the incoming name, so a GROUP rule saved under a new name is
                // appended as a new rule rather than updating the one with the old name.
                BlockingRule existing = findGroupRule(rule.name);
                if (existing != null) {
                    // Mevcut kuralı güncelle
                    existing.label = rule.label;
                    existing.name = rule.name;
                    existing.blockCalls = rule.blockCalls;
                    existing.blockMessages = rule.blockMessages;
                    existing.notifyOnBlock = rule.notifyOnBlock;
                    existing.logBlocked = rule.logBlocked;
                    replaceRule(rules, existing);
                    writeRules(rules);
                    return;
                }
            }

            // Yeni kural ekle
            rule.id = nextRuleId(rules);
            rules.add(rule);
            writeRules(rules);
        });
    }

    // The find methods read a fresh copy, so the updated rule is put back into the list being written
    private void replaceRule(List<BlockingRule> rules, BlockingRule updated) {
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).id == updated.id) {
                rules.set(i, updated);
                break;
            }
        }
    }

    /**
     * apply queues the disk write and returns at once; the in-memory value changes immediately.
     */
    public final void writeCallLogs(List<CallLogEntry> logs) {
        String json = gson.toJson(logs);
        prefs.edit().putString(PREF_LOGS, json).apply();
    }

    public final void writeRules(List<BlockingRule> rules) {
        String json = gson.toJson(rules);
        prefs.edit().putString(PREF_RULES, json).apply();
    }

    /**
     * Replaces the stored rule with the same id as a whole. A rule whose id is not stored is not
     * added, because the list is written back unchanged.
     */
    public void updateRule(BlockingRule rule) {
        executor.execute(() -> {
            List<BlockingRule> rules = readRules();
            for (int i = 0; i < rules.size(); i++) {
                if (rules.get(i).id == rule.id) {
                    rules.set(i, rule);
                    break;
                }
            }
            writeRules(rules);
        });
    }
}
