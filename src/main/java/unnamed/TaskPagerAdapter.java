/*
 * Pager with two pages built from one rule list: page 0 shows rules whose action equals
 * RuleAction.BLOCK's value, and page 1 shows all other rules. With no rules there are no pages.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskPagerAdapter extends FragmentStateAdapter {
    public final List<BlockingRule> items;

    public TaskPagerAdapter(Fragment fragment, List<BlockingRule> items) {
        super(fragment);
        // The list is copied, so later changes to the caller's list do not affect the pages; null
        // becomes an empty list.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            List<BlockingRule> blockedList = new ArrayList<>();
            for (BlockingRule block : items) {
                // Null entries are dropped from both pages.
                if (block != null && RuleAction.BLOCK.getValue().equals(block.action)) {
                    blockedList.add(block);
                }
            }
            return BlockedRulesFragment.newInstance(blockedList);
        }

        if (position == 1) {
            List<BlockingRule> unblockedList = new ArrayList<>();
            for (BlockingRule block : items) {
                if (block != null && !RuleAction.BLOCK.getValue().equals(block.action)) {
                    unblockedList.add(block);
                }
            }
            return OtherRulesFragment.newInstance(unblockedList);
        }

        // Only positions 0 and 1 occur while getItemCount returns 2; any other position gets an
        // empty blocked page.
        return BlockedRulesFragment.newInstance(new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        // Returns 0 pages for an empty list; otherwise always 2, even when one of the pages ends
        // up empty.
        if(items.isEmpty()) return 0;
        return 2;
    }
}
