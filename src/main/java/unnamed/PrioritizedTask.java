/*
 * FutureTask that a priority queue can order: tasks marked as priority sort first, and tasks with
 * equal priority sort by creation order. Each task takes a unique index from the scheduler's
 * shared counter, so ties in compareTo should not occur. Failures are logged under the task's name
 * before the future records them.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzdd;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PrioritizedTask extends FutureTask implements Comparable {
    public final long index;
    public final TaskScheduler scheduler;
    public final String name;
    public final boolean priority;

    public PrioritizedTask(TaskScheduler scheduler, Runnable runnable, boolean priority, String name) {
        // The runnable form completes with a null result.
        super(zzdd.zza().zza(runnable), null);
        this.scheduler = scheduler;
        ArgChecks.checkText(name);
        // getAndIncrement makes each task's index one greater than the previous task's, which
        // keeps tasks of equal priority in first-in, first-out order.
        long nextIndex = TaskScheduler.taskCounter().getAndIncrement();
        this.index = nextIndex;
        this.name = name;
        this.priority = priority;
        // Reaching Long.MAX_VALUE means the next index would wrap to negative and break the
        // ordering, so it is logged.
        if (nextIndex == Long.MAX_VALUE) {
            scheduler.zzj().errorLog().log("Tasks index overflow");
        }
    }

    @Override
    public final int compareTo(Object obj) {
        // For example, a priority task with index 9 sorts before a normal task with index 2, and
        // between two normal tasks, index 2 comes before index 9.
        PrioritizedTask other = (PrioritizedTask) obj;
        boolean priority = this.priority;
        // Priority tasks are ordered before the others
        if (priority != other.priority) {
            if (priority) {
                return -1;
            }
            return 1;
        }
        if (this.index < other.index) {
            return -1;
        }
        if (this.index > other.index) {
            return 1;
        }
        // Equal indices mean the counter invariant was broken; this is logged, and the tasks
        // compare as equal.
        this.scheduler.zzj().warningLog().logWithValue("Two tasks share the same index. index", Long.valueOf(this.index));
        return 0;
    }

    @Override
    public final void setException(Throwable th) {
        this.scheduler.zzj().errorLog().logWithValue(this.name, th);
        super.setException(th);
    }

    public PrioritizedTask(TaskScheduler scheduler, Callable callable, boolean priority, String name) {
        super(zzdd.zza().zza(callable));
        this.scheduler = scheduler;
        ArgChecks.checkText(name);
        long nextIndex = TaskScheduler.taskCounter().getAndIncrement();
        this.index = nextIndex;
        this.name = name;
        this.priority = priority;
        if (nextIndex == Long.MAX_VALUE) {
            scheduler.zzj().errorLog().log("Tasks index overflow");
        }
    }
}
