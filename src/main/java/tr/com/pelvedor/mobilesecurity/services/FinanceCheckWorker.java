/*
 * Finds installed non-system apps that are not yet selected, asks AppCategoryChecker for each
 * one's category on a thread pool, and adds those reported as FINANCE, ignoring case, to the
 * selected-apps setting. getNonSystemApps builds the candidate list. doWork then waits on a latch
 * until every check has called back, and merges the results into the saved set.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.AppCategoryChecker;
import unnamed.CpuCores;
import unnamed.PaymentAppItem;

public class FinanceCheckWorker extends Worker {
  public ElvaLinSettings settings;

  public FinanceCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
    settings = ElvaLinSettings.getInstance();
  }

  /**
   * Keeps apps without FLAG_SYSTEM whose package is not already selected, sorted by label ignoring
   * case. Both branches sort the same way; List.sort is only used from API 24 (N) on.
   */
  public final List<PaymentAppItem> getNonSystemApps(Context context) {
    List<PaymentAppItem> apps = new ArrayList<>();
    PackageManager packageManager = context.getPackageManager();

    List<ApplicationInfo> installedApps =
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    Set<String> selectedApps = settings.getSelectedApps();

    for (ApplicationInfo appInfo : installedApps) {
      if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
        String packageName = appInfo.packageName;
        if (!selectedApps.contains(packageName)) {
          String label = packageManager.getApplicationLabel(appInfo).toString();
          Drawable icon = packageManager.getApplicationIcon(appInfo);
          apps.add(new PaymentAppItem(label, icon, packageName, false));
        }
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      apps.sort((a, b) -> a.getLabel().compareToIgnoreCase(b.getLabel()));
    } else {
      Collections.sort(
          apps,
          new Comparator<PaymentAppItem>() {
            @Override
            public int compare(PaymentAppItem lhs, PaymentAppItem rhs) {
              return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
            }
          });
    }

    return apps;
  }

  @Override
  public Result doWork() {
    List<PaymentAppItem> appList = getNonSystemApps(getApplicationContext());

    AppCategoryChecker checker = new AppCategoryChecker();
    // Synchronized because callbacks may add to it from several threads at once.
    List<PaymentAppItem> financeApps = Collections.synchronizedList(new ArrayList<>());

    // The pool size comes from CpuCores for the number of apps. The latch, not the pool, decides
    // when the work is done.
    int threadCount = CpuCores.optimalThreads(appList.size());

    ExecutorService executor = Executors.newFixedThreadPool(threadCount);
    // One count per app. It is decreased when a check succeeds or fails, so await returns once
    // every check has reported.
    CountDownLatch latch = new CountDownLatch(appList.size());

    for (PaymentAppItem app : appList) {
      executor.execute(
          () ->
              checker.checkCategory(
                  app.getPackageName(),
                  new AppCategoryChecker.Callback() {
                    @Override
                    public void onSuccess(String category) {
                      // The category match ignores case, so "finance" also counts; the latch is
                      // counted down whether or not the app matches.
                      if ("FINANCE".equalsIgnoreCase(category)) {
                        financeApps.add(app);
                      }
                      latch.countDown();
                    }

                    @Override
                    public void onFailure(Exception e) {
                      latch.countDown();
                    }
                  }));
    }

    // shutdown lets the queued checks still run while refusing new ones.
    executor.shutdown();
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
      // If interrupted while waiting, the worker fails and the selected set is left unchanged.
      return Result.failure();
    }

    // Re-reads the setting after the checks, so the finance apps are added to the current set
    // before it is saved.
    Set<String> currentSelected = settings.getSelectedApps();
    for (PaymentAppItem finance : financeApps) {
      currentSelected.add(finance.getPackageName());
    }
    settings.setSelectedApps(currentSelected);

    return Result.success();
  }
}
