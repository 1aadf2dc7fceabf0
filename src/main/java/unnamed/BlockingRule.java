package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A call-blocking rule as RuleRepository stores it (Gson, by field name). type, action and
 * schedule hold RuleType / RuleAction / RuleSchedule values. A GROUP rule keeps the group's name
 * in name and its numbers in numbers: one entry holding a JSON array of E.164 numbers.
 */
public class BlockingRule implements Serializable {
    public int id;
    public String type;
    public String action;
    public String schedule;
    public String name;
    public String number;
    public List<String> numbers;
    public String groupName;
    public String label;
    public boolean blockCalls;
    public boolean blockMessages;
    public boolean notifyOnBlock;
    public boolean logBlocked;
    /** Comma-joined WeekDay values. */
    public String days;
    /** "HH:mm-HH:mm". */
    public String timeRange;
    /** The block note, also the reason sent with a report. */
    public String blockName;

    public BlockingRule() {
    }
}
