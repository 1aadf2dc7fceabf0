package unnamed;

import android.content.Context;

import tr.com.pelvedor.mobilesecurity.R;

/**
 * Who a call-blocking rule applies to. The value is what a rule stores; the label is what the
 * form shows (the entries of R.array.rule_types).
 */
public enum RuleType {
    PERSON("Person", R.string.block_type_person),
    GROUP("Group", R.string.block_type_group),
    UNKNOWN_NUMBERS("Unknown Numbers", R.string.block_type_unknown),
    KNOWN_NUMBERS("Known Numbers", R.string.block_type_known),
    ALL_NUMBERS("All Numbers", R.string.block_type_all),
    HIDDEN_NUMBERS("Hidden Numbers", R.string.block_type_hidden);

    private final String value;
    private final int label;

    RuleType(String value, int label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel(Context context) {
        return context.getString(label);
    }

    /** Null when the text is no type's label (e.g. the prompt). */
    public static RuleType fromLabel(Context context, String text) {
        for (RuleType t : values()) {
            if (t.getLabel(context).equals(text)) return t;
        }
        return null;
    }

    public static RuleType fromValue(String value) {
        for (RuleType t : values()) {
            if (t.value.equals(value)) return t;
        }
        return null;
    }
}
