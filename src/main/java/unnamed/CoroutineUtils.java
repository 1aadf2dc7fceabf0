/*
 * Helpers that build a scope around a context, run a suspending block in a scope tied to the
 * caller's continuation, and cancel a scope through its context.
 */
package unnamed;

public abstract class CoroutineUtils {
   public static final CoroutineScope createScope(CoroutineContext context) {
      CoroutineContext scopeContext;
      // A context without a Job gets a fresh one added, so every scope made here carries a Job.
      if (context.get(Job.KEY) == null) {
         scopeContext = context.plus(Jobs.createJobDefault(null, 1, null));
      } else {
         scopeContext = context;
      }
      return new ContextScope(scopeContext);
   }

   public static final Object runBlock(Function2 block, Continuation continuation) {
      ScopeCoroutine coroutine = new ScopeCoroutine(continuation.getContext(), continuation);
      Object result = UndispatchedStart.startUndispatchedOrReturn(coroutine, coroutine, block);
      Object obj = CoroutineIntrinsics.getCoroutineSuspended();
      // If the block suspends, the debug probes are told and the suspended marker goes back to the
      // caller.
      if (result == obj) {
         DebugProbes.probeCoroutineSuspended(continuation);
      }
      return result;
   }

   public static final void cancelScope(CoroutineScope scope) {
      Jobs.cancel(scope.getCoroutineContext());
   }
}
