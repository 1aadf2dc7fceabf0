package unnamed;

import android.content.Context;

import tr.com.pelvedor.mobilesecurity.R;

/** When a rule applies: always, or on chosen days within a time range (R.array.schedules). */
public enum RuleSchedule {
    ALWAYS("Always", R.string.block_schedule_all),
    CUSTOM("Custom", R.string.block_schedule_custom);

    private final String value;
    private final int label;

    RuleSchedule(String value, int label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel(Context context) {
        return context.getString(label);
    }

    /** Any text that is not the custom label (the prompt too) means ALWAYS. */
    public static RuleSchedule fromLabel(Context context, String text) {
        return CUSTOM.getLabel(context).equals(text) ? CUSTOM : ALWAYS;
    }

    public static RuleSchedule fromValue(String value) {
        return CUSTOM.value.equals(value) ? CUSTOM : ALWAYS;
    }
}
