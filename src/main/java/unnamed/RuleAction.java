package unnamed;

import android.content.Context;

import tr.com.pelvedor.mobilesecurity.R;

/** What a rule does with a matching call: its value is stored, its label shown (R.array.actions). */
public enum RuleAction {
    BLOCK("Blocked", R.string.action_block),
    ALLOW("Allowed", R.string.action_allow);

    private final String value;
    private final int label;

    RuleAction(String value, int label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel(Context context) {
        return context.getString(label);
    }

    /** Null when the text is no action's label (e.g. the prompt). */
    public static RuleAction fromLabel(Context context, String text) {
        for (RuleAction a : values()) {
            if (a.getLabel(context).equals(text)) return a;
        }
        return null;
    }

    public static RuleAction fromValue(String value) {
        for (RuleAction a : values()) {
            if (a.value.equals(value)) return a;
        }
        return null;
    }
}
