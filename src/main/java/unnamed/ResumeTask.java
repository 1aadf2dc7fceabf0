/*
 * Runnable that resumes the stored continuation with Unit through resumeUndispatched, passing the
 * stored dispatcher, so the resumption runs on the thread that calls run.
 */
package unnamed;

public final class ResumeTask implements Runnable {
   public final CoroutineDispatcher dispatcher;
   public final CancellableContinuation continuation;

   public ResumeTask(CoroutineDispatcher dispatcher, CancellableContinuation continuation) {
      this.dispatcher = dispatcher;
      this.continuation = continuation;
   }

   @Override
   public void run() {
      this.continuation.resumeUndispatched(this.dispatcher, UnitValue.INSTANCE);
   }
}
