/*
 * Shows a full-screen system overlay window with a swipeable pager of error pages, navigation
 * arrows, a page counter and two action buttons. Each page is either an app record or a file
 * record, and each is tied to a thread. Callers use the process-wide instance and may call show or
 * clearAll from any thread, because both run their work on the main looper. showNow turns its
 * arguments into a record. It either jumps to the page that already has the same key or appends a
 * new page, creating and adding the window when needed. The pages list is shared by reference with
 * the adapter, so each change to it is followed by an adapter notification. Button taps remove the
 * current page or all pages, and emptying the list dismisses the window and clears every view
 * reference.
 */
package unnamed;

import tr.com.pelvedor.mobilesecurity.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ErrorOverlay {
    /**
     * When true and the user is on the last page as a new record arrives, the pager animates to
     * the new page. Otherwise the current page stays selected.
     */
    public static volatile boolean smoothScroll = false;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile ErrorOverlay instance;
    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ordered page records, the same list object the PageAdapter reads.
     */
    public final List<ErrorRecord> pages = new ArrayList<>();
    /**
     * Set true only after the window has been added, and reset by dismiss.
     */
    public boolean shown;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;
    public PageAdapter adapter;
    public WindowManager windowManager;
    public View overlayView;
    public ViewPager2 pager;
    public View counterLeft, counterRight;
    public ImageButton previousButton, nextButton;
    public TextView counterText;
    public Button secondaryButton, primaryButton;
    public ViewGroup.LayoutParams primaryButtonParams;
    /**
     * Copy of the primary button's original layout params, taken on the first updateButtons call
     * and reused whenever two buttons are shown. Like buttonGravity, where -1 means not captured
     * yet, it is not reset by dismiss.
     */
    public LinearLayout.LayoutParams primaryButtonLayout;
    public int buttonGravity = -1;
    public int initialButtonGravity;

    /**
     * Only the application context is kept, so the shared instance never holds on to a caller's
     * activity.
     */
    public ErrorOverlay(Context ctx) { appContext = ctx.getApplicationContext(); }

    /**
     * The context given on the first call builds the instance, and later context arguments are
     * ignored.
     */
    public static ErrorOverlay getInstance(Context context) {
        if (instance == null) {
            synchronized (ErrorOverlay.class) {
                if (instance == null) instance = new ErrorOverlay(context);
            }
        }
        return instance;
    }

    public void clearAll() {
        // The pages are cleared before dismiss, so no later show finds stale records.
        Runnable run = () -> {
            pages.clear();
            dismiss();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else mainHandler.post(run);
    }

    /**
     * A null appInfo makes a file record, keyed by fileName, instead of an app record.
     */
    public void show(AppInfo appInfo, String threadName, String fileName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appInfo, threadName, fileName);
        } else {
            mainHandler.post(() -> showNow(appInfo, threadName, fileName));
        }
    }

    public void showNow(AppInfo appInfo, String threadName, String fileName) {
        ensureWindowManager();
        if (windowManager == null) return;
        ErrorRecord record = ErrorRecord.create(appInfo, threadName, fileName);
        // A record whose key is already listed adds no page. The pager moves to the existing page,
        // and the window is rebuilt first if it had been dismissed.
        int existing = indexOfThread(record.key);
        if (existing >= 0) {
            ensureOverlay();
            if (pager != null) pager.setCurrentItem(existing, true);
            updateButtons(existing);
            return;
        }
        // The pager position and whether it was on the last page are read before the append.
        // Example: with 3 pages and current 2, atEnd is true, and after the append with
        // smoothScroll set the pager animates to index 3.
        boolean wasShown = shown && overlayView != null && pager != null;
        int current = 0;
        boolean atEnd = false;
        if (wasShown) {
            current = pager.getCurrentItem();
            atEnd = current >= pages.size() - 1;
        }
        pages.add(record);
        ensureOverlay();
        if (adapter != null) adapter.notifyItemInserted(pages.size() - 1);
        if (pager != null) {
            if (!wasShown) {
                pager.setCurrentItem(0, false);
                updateButtons(0);
            } else {
                if (smoothScroll) {
                    if (atEnd) {
                        int idx = pages.size() - 1;
                        pager.setCurrentItem(idx, true);
                        updateButtons(idx);
                    } else {
                        int target = clamp(current, 0, pages.size() - 1);
                        if (pager.getCurrentItem() != target) pager.setCurrentItem(target, false);
                        updateButtons(target);
                    }
                } else {
                    // Without smoothScroll the selection stays put. Example: current 1 with 4
                    // pages keeps page 1 and only refreshes the buttons and counter.
                    int target = clamp(current, 0, pages.size() - 1);
                    if (pager.getCurrentItem() != target) pager.setCurrentItem(target, false);
                    updateButtons(target);
                }
            }
        }
    }

    public void ensureWindowManager() {
        if (windowManager == null) windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Linear search by key; returns -1 for a null key or no match.
     */
    public int indexOfThread(String key) {
        if (key == null) return -1;
        for (int i = 0; i < pages.size(); i++) if (key.equals(pages.get(i).key)) return i;
        return -1;
    }

    /**
     * Removes the selected page. With deleteApp set on an app record that has a package name, it
     * first opens the system uninstall screen for that package. FLAG_ACTIVITY_NEW_TASK is needed
     * because the application context starts the activity. A failing start is ignored, and the
     * page is removed either way.
     */
    public void removeCurrent(boolean deleteApp) {
        if (pages.isEmpty() || pager == null) { dismiss(); return; }
        int idx = clamp(pager.getCurrentItem(), 0, pages.size() - 1);
        ErrorRecord r = pages.get(idx);
        if (deleteApp && r.hasThrowable && !r.packageName.isEmpty()) {
            try {
                Intent i = new Intent(Intent.ACTION_DELETE);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse("package:" + r.packageName));
                appContext.startActivity(i);
            } catch (Exception e) {}
        }
        pages.remove(idx);
        if (adapter != null) adapter.notifyItemRemoved(idx);
        if (pages.isEmpty()) { dismiss(); return; }
        // Picks the page that now sits at the removed index. Example: removing index 2 of 3 leaves
        // 2 pages, so the target is 1, while removing index 0 shows the former second page.
        int target = clamp(idx, 0, pages.size() - 1);
        // Runs later on the pager's queue. dismiss may have cleared the pager by then, hence the
        // null check.
        pager.post(() -> {
            if (pager == null) return;
            try {
                if (pager.getCurrentItem() != target) pager.setCurrentItem(target, false);
            } catch (Exception e) {}
            updateButtons(target);
        });
    }

    /**
     * Each teardown step sits in its own try, so a failed unregister still lets the window be
     * removed. The finally blocks reset the view fields even when removal throws. The pages list
     * is left untouched here.
     */
    public void dismiss() {
        try {
            if (pager != null && pageChangeCallback != null) pager.unregisterOnPageChangeCallback(pageChangeCallback);
        } catch (Exception e) {
        } finally {
            pageChangeCallback = null;
        }
        try {
            if (windowManager != null && overlayView != null) windowManager.removeView(overlayView);
        } catch (Exception e) {
        } finally {
            shown = false;
            overlayView = null;
            pager = null;
            adapter = null;
            counterLeft = counterRight = null;
            previousButton = nextButton = null;
            counterText = null;
            secondaryButton = primaryButton = null;
        }
    }

    public void ensureOverlay() {
        // Rebuilds the window whenever it is not currently shown, including after a dismiss.
        if (shown && overlayView != null) return;
        createOverlay();
    }

    /**
     * Inflates the layout, finds the views, wires the listeners and adds the window. Any exception
     * calls dismiss, which clears the partly built state. The adapter receives the pages list
     * itself, not a copy.
     */
    public void createOverlay() {
        try {
            ensureWindowManager();
            if (windowManager == null) return;
            overlayView = LayoutInflater.from(appContext).inflate(R.layout.errorOverlay, null, false);
            pager = overlayView.findViewById(R.id.overlayPager);
            counterLeft = overlayView.findViewById(R.id.counterLeft);
            counterRight = overlayView.findViewById(R.id.counterRight);
            previousButton = overlayView.findViewById(R.id.previousButton);
            nextButton = overlayView.findViewById(R.id.nextButton);
            counterText = overlayView.findViewById(R.id.counterText);
            secondaryButton = overlayView.findViewById(R.id.secondaryButton);
            primaryButton = overlayView.findViewById(R.id.primaryButton);
            if (primaryButton != null) {
                primaryButtonParams = primaryButton.getLayoutParams();
                initialButtonGravity = primaryButton.getGravity();
            }
            adapter = new PageAdapter(pages);
            pager.setAdapter(adapter);
            pager.setOffscreenPageLimit(1);
            // Each arrow moves one page and does nothing at the first or last page.
            if (previousButton != null)
                previousButton.setOnClickListener(v -> {
                    if (pager != null) {
                        int p = pager.getCurrentItem();
                        if (p > 0) pager.setCurrentItem(p - 1, true);
                    }
                });
            if (nextButton != null)
                nextButton.setOnClickListener(v -> {
                    if (pager != null) {
                        int p = pager.getCurrentItem();
                        if (p < pages.size() - 1) pager.setCurrentItem(p + 1, true);
                    }
                });
            // Every page selection, from swipes or setCurrentItem, refreshes the buttons and
            // counter for the new position.
            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int pos) {
                    onPageChanged(ErrorOverlay.this, pos);
                }
            };
            pager.registerOnPageChangeCallback(pageChangeCallback);
            if (secondaryButton != null)
                secondaryButton.setOnClickListener(v -> {
                    if (pages.isEmpty() || pager == null) return;
                    int idx = clamp(pager.getCurrentItem(), 0, pages.size() - 1);
                    if (!pages.get(idx).hasThrowable) clearAll();
                    else removeCurrent(false);
                });
            if (primaryButton != null)
                primaryButton.setOnClickListener(v -> {
                    if (pages.isEmpty() || pager == null) return;
                    int idx = clamp(pager.getCurrentItem(), 0, pages.size() - 1);
                    if (!pages.get(idx).hasThrowable) removeCurrent(false);
                    else removeCurrent(true);
                });
            // TYPE_APPLICATION_OVERLAY is used from Android O, and TYPE_PHONE on older releases.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // The -1, -1 sizes are MATCH_PARENT. FLAG_NOT_TOUCH_MODAL lets touches outside the
            // window reach the windows behind it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    -1, -1,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // If addView throws, the catch dismisses, so shown is only set after a successful add.
            windowManager.addView(overlayView, lp);
            shown = true;
            pager.setCurrentItem(0, false);
            updateButtons(0);
        } catch (Exception e) {
            dismiss();
        }
    }

    public static void onPageChanged(ErrorOverlay o, int i) { o.updateButtons(i); }

    /**
     * With zero or one page both counter areas are hidden. Example: position 0 of size 3 shows "1
     * / 3", and the previous arrow is disabled and drawn at 0.25 alpha.
     */
    public void updateCounter(int position, int size) {
        if (size <= 1) {
            if (counterLeft != null) counterLeft.setVisibility(View.GONE);
            if (counterRight != null) counterRight.setVisibility(View.GONE);
            return;
        }
        if (counterLeft != null) counterLeft.setVisibility(View.VISIBLE);
        if (counterRight != null) counterRight.setVisibility(View.VISIBLE);
        if (counterText != null)
            counterText.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, size));
        if (previousButton != null) {
            boolean hasPrevious = position > 0;
            previousButton.setEnabled(hasPrevious);
            previousButton.setAlpha(hasPrevious ? 1.0f : 0.25f);
        }
        if (nextButton != null) {
            boolean hasNext = position < size - 1;
            nextButton.setEnabled(hasNext);
            nextButton.setAlpha(hasNext ? 1.0f : 0.25f);
        }
    }

    public void updateButtons(int position) {
        // An empty list dismisses the window. This also keeps clamp from running with a max of -1.
        if (pages.isEmpty()) { dismiss(); return; }
        int size = pages.size();
        int current = clamp(position, 0, size - 1);
        ErrorRecord r = pages.get(current);
        // If either action button is missing from the layout, only the counter is updated.
        if (secondaryButton == null || primaryButton == null) {
            updateCounter(current, size);
            return;
        }
        // The original params are captured before any single-page layout can replace them with the
        // full-width ones. If the params are not LinearLayout params, wrap-content params are used
        // instead.
        if (primaryButtonLayout == null) {
            ViewGroup.LayoutParams lp = primaryButton.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) primaryButtonLayout = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
            else primaryButtonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonGravity = primaryButton.getGravity();
        }
        if (r.hasThrowable) {
            secondaryButton.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(appContext.getString(R.string.appSecondaryAction));
            primaryButton.setText(appContext.getString(R.string.appPrimaryAction));
            // A fresh copy is set each time, so the stored template never becomes the view's own
            // params object.
            if (primaryButtonLayout != null) primaryButton.setLayoutParams(new LinearLayout.LayoutParams(primaryButtonLayout));
            if (buttonGravity != -1) primaryButton.setGravity(buttonGravity);
        } else {
            // A file page uses the file labels, and the secondary button is shown only when other
            // pages exist.
            if (size == 1) {
                // A single page gets one full-width, centered button
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setText(appContext.getString(R.string.filePrimaryAction));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                primaryButton.setLayoutParams(lp);
                primaryButton.setGravity(Gravity.CENTER);
            } else {
                secondaryButton.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(appContext.getString(R.string.fileSecondaryAction));
                primaryButton.setText(appContext.getString(R.string.filePrimaryAction));
                if (primaryButtonLayout != null) primaryButton.setLayoutParams(new LinearLayout.LayoutParams(primaryButtonLayout));
                if (buttonGravity != -1) primaryButton.setGravity(buttonGravity);
            }
        }
        updateCounter(current, size);
    }

    /**
     * Example: clamp(5, 0, 2) gives 2 and clamp(-1, 0, 2) gives 0. When max is below min, min
     * wins.
     */
    public static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    /**
     * An immutable page record. The constructor turns every null string into an empty string, so
     * key and packageName are never null.
     */
    public static final class ErrorRecord {
        public final boolean hasThrowable;
        public final String threadName;
        public final String fileName;
        public final String className;
        public final String packageName;
        public final String key;

        public ErrorRecord(boolean hasThrowable, String threadName, String fileName, String className, String packageName, String key) {
            this.hasThrowable = hasThrowable;
            this.threadName = threadName == null ? "" : threadName;
            this.fileName = fileName == null ? "" : fileName;
            this.className = className == null ? "" : className;
            this.packageName = packageName == null ? "" : packageName;
            this.key = key == null ? "" : key;
        }

        /**
         * A non-null appInfo makes an app record; otherwise a file record. Example: package "a.b"
         * on thread "main" gives key "pkg:a.b|thr:main", and file "x" gives "file:x|thr:main". The
         * prefixes keep app keys and file keys from matching each other.
         */
        public static ErrorRecord create(AppInfo appInfo, String threadName, String fileName) {
            boolean hasThrowable = appInfo != null;
            String packageName = hasThrowable ? orEmpty(appInfo.getPackageName()) : "";
            String className = hasThrowable ? orEmpty(appInfo.getName()) : "";
            // Identifies the record so the same source and thread is shown only once
            String key = hasThrowable
                    ? "pkg:" + packageName + "|thr:" + orEmpty(threadName)
                    : "file:" + orEmpty(fileName) + "|thr:" + orEmpty(threadName);
            return new ErrorRecord(hasThrowable, threadName, fileName, className, packageName, key);
        }

        public static String orEmpty(String value) {
            return value == null ? "" : value;
        }
    }

    /**
     * Reads the overlay's own pages list, so ErrorOverlay's insert and remove notifications
     * describe exactly this list.
     */
    public static final class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
        public final List<ErrorRecord> items;

        public PageAdapter(List<ErrorRecord> items) { this.items = items; }

        public void bind(PageHolder h, int position) {
            Context c = h.itemView.getContext();
            ErrorRecord r = items.get(position);
            // App pages format the thread and class names into appPageText. File pages format only
            // the file name into filePageText, using the default locale.
            String text = r.hasThrowable
                    ? String.format(c.getString(R.string.appPageText), r.threadName, r.className)
                    : String.format(Locale.getDefault(), c.getString(R.string.filePageText), r.fileName);
            h.label.setText(text);
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.errorPage, parent, false);
            return new PageHolder(v);
        }

        @Override
        public void onBindViewHolder(PageHolder h, int position) {
            bind(h, position);
        }

        @Override
        public int getItemCount() { return items.size(); }

        public static final class PageHolder extends RecyclerView.ViewHolder {
            public final TextView label;

            public PageHolder(View v) {
                super(v);
                label = v.findViewById(R.id.pageLabel);
            }
        }
    }
}
