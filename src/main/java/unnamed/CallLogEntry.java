package unnamed;

import java.io.Serializable;

/** One screened call as RuleRepository stores it. direction holds a CallDirection value. */
public class CallLogEntry implements Serializable {
    public int id;
    public String number;
    public String callerName;
    /** ISO local date-time. */
    public String timestamp;
    public String direction;
    /** The rule that decided the call, or null. */
    public Integer ruleId;
}
