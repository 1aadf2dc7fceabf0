/*
 * Feeds a RecyclerView with blocking rules grouped into a blocked section and a section for all
 * other rules. The constructor and rebuildItems fill one mixed list in which String entries are
 * section headers and BlockingRule entries are rows. getItemViewType tells the two apart by class,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder fills it and wires row
 * clicks to the listener. In collapsed mode each non-empty section gets a header and at most three
 * rows; in expanded mode every row is listed without headers. rebuildItems itself does not notify
 * the adapter, so a caller that rebuilds later must signal the change.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter {

    /**
     * Mixed display list of String headers and BlockingRule rows in display order; rebuildItems
     * refills it in place, which is why the reference can stay final.
     */
    public final List items;
    /**
     * Copy of the caller's selection taken at construction, so later changes to the caller's list
     * are not seen here; null becomes an empty list.
     */
    public final List selected;
    public final Context context;
    /**
     * Fixed at construction: false caps each section at three rows under a header, true lists
     * every row with no headers.
     */
    public final boolean expanded;
    /**
     * May be null, in which case row clicks do nothing.
     */
    public final OnRuleClickListener listener;

    public CallLogAdapter(List<BlockingRule> items,
                          List<?> selected,
                          Context context, boolean expanded, OnRuleClickListener listener) {
        // Must exist before rebuildItems runs, because that method clears and fills it.
        this.items = new ArrayList<>();
        this.selected = selected != null ? new ArrayList<>(selected) : new ArrayList<>();
        this.context = context;
        this.expanded = expanded;
        this.listener = listener;
        rebuildItems(items);
    }

    /**
     * Returns with items empty when list is null or empty. Example with expanded false, five BLOCK
     * rules and one other rule: items becomes header t1, the three highest-id blocked rules,
     * header s1, then the one other rule, six entries in total with headers at positions 0 and 4.
     */
    public final void rebuildItems(List<BlockingRule> list) {
        items.clear();
        if (list == null || list.isEmpty()) return;

        // sort
            List<BlockingRule> sortedList = new ArrayList<>(list);
            // Sorts a copy, so the caller's list keeps its own order.
            Collections.sort(sortedList, new Comparator<BlockingRule>() {
                public int compare(BlockingRule o1, BlockingRule o2) {
                    // Newest first: descending by id, with Long.compare avoiding subtraction
                    // overflow.
                    return Long.compare(o2.id, o1.id);
                }
            });
            // The split below reads the sorted copy through list, so both sections come out newest
            // first.
            list = sortedList;

        // Separate blocking entries from the others
        List<BlockingRule> blockedCalls = new ArrayList<>();
        List<BlockingRule> unblockedCalls = new ArrayList<>();

        for (BlockingRule b : list) {
            // action must be non-null, otherwise equals throws; anything not BLOCK counts as unblocked.
            if (b.action.equals(RuleAction.BLOCK.getValue()))
                blockedCalls.add(b);
            else unblockedCalls.add(b);
        }

        // Prepare final list
        if (!expanded) {
            // An empty section adds neither header nor rows, so a header never appears without at
            // least one row under it.
            if (!blockedCalls.isEmpty()) {
                items.add(context.getString(R.string.t1));
                // Math.min keeps subList in range when fewer than three rules exist; two blocked
                // rules give a limit of 2.
                int limit = Math.min(3, blockedCalls.size());
                items.addAll(blockedCalls.subList(0, limit));
            }

            if (!unblockedCalls.isEmpty()) {
                items.add(context.getString(R.string.s1));
                int limit = Math.min(3, unblockedCalls.size());
                items.addAll(unblockedCalls.subList(0, limit));
            }
        } else {
            // Blocked rows still come before the others, matching the section order of the
            // collapsed mode.
            if (!blockedCalls.isEmpty())
                items.addAll(blockedCalls);

            if (!unblockedCalls.isEmpty())
                items.addAll(unblockedCalls);
        }
    }


    @Override
    public int getItemCount() {
        // The count includes header entries, so it can exceed the number of rules.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // These codes must match onCreateViewHolder, which inflates the header layout only for 0.
        return items.get(position) instanceof String ? 0 : 1; // 0 = header, 1 = item
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class that onCreateViewHolder made for this position's view
        // type; the casts of items rely on that pairing.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindHeader((String) items.get(position));
        } else if (holder instanceof ItemViewHolder) {
            // Captured by the click lambda; rebinding a recycled holder replaces the listener, so
            // a click reports the rule currently shown.
            BlockingRule item = (BlockingRule) items.get(position);
            ((ItemViewHolder) holder).bind(item, selected);
            ((ItemViewHolder) holder).binding.getRoot().setOnClickListener(v -> {
                // Checked at click time rather than bind time, so a null listener leaves rows
                // inert.
                if (listener != null)
                    listener.onRuleClick(item);
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets a rule row.
        if (viewType == 0) {
            RuleHeaderItemBinding binding = RuleHeaderItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new HeaderViewHolder(binding);
        } else {
            RuleItemBinding binding = RuleItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemViewHolder(binding);
        }
    }

    // ------------------ ViewHolders ------------------

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final RuleHeaderItemBinding binding;

        public HeaderViewHolder(RuleHeaderItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindHeader(String title) {
            binding.headerText.setText(title);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final RuleItemBinding binding;

        public ItemViewHolder(RuleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Person rows show the name (or n4 if blank) over the number, group rows show the fixed k4
         * title over the group name, and other types show a labelFor label, with a non-blank name
         * taking over the title line.
         */
        public void bind(BlockingRule item, List selectedItems) {
            // type must be non-null; person and group rows are matched before the label lookup.
            if (item.type.equals(RuleType.PERSON.getValue())) {
                // Person
                binding.ruleTitle.setText((
                        item.name != null && !item.name.trim().isEmpty()) ?
                        item.name : itemView.getContext().getString(R.string.n4));
                // Only a null number falls back to o4; an empty number string is shown as it is.
                binding.ruleDetail.setText(item.number == null ?
                        itemView.getContext().getString(R.string.o4) : item.number);
            } else if (item.type.equals(RuleType.GROUP.getValue())) {
                // Group
                binding.ruleTitle.setText(itemView.getContext().getString(R.string.k4));
                binding.ruleDetail.setText(item.name == null ?
                        itemView.getContext().getString(R.string.o4) : item.name);
            } else {
                // Null for types labelFor does not know, and both lines then fall back to j4; for
                // "Hidden Numbers" with a blank name, title and detail both show l4.
                String titleText = labelFor(item.type);
                binding.ruleTitle.setText((
                        item.name != null && !item.name.trim().isEmpty()) ?
                        item.name : (titleText != null ?
                        titleText : itemView.getContext().getString(R.string.j4)));
                binding.ruleDetail.setText(titleText == null ?
                        itemView.getContext().getString(R.string.j4) : titleText);
            }
        }

        /**
         * Maps four fixed type strings to localized labels by exact, case-sensitive match and
         * returns null for anything else; a null type throws NullPointerException, as switch on a
         * null String does.
         */
        public final String labelFor(String type) {
            switch (type) {
                case "Hidden Numbers":
                    return itemView.getContext().getString(R.string.l4);
                case "Unknown Numbers":
                    return itemView.getContext().getString(R.string.o4);
                case "Known Numbers":
                    return itemView.getContext().getString(R.string.m4);
                case "All Numbers":
                    return itemView.getContext().getString(R.string.j4);
            }
            return null;
        }
    }
}
