/*
 * Base for main-thread dispatchers. It can name itself as Dispatchers.Main or its immediate form
 * and applies no parallelism limit.
 */
package unnamed;

public abstract class MainDispatcher extends CoroutineDispatcher {
public abstract MainDispatcher getImmediate();

   /**
    * Returns null when this is neither the main dispatcher nor its immediate form; if getImmediate
    * throws UnsupportedOperationException, the main dispatcher is treated as having no immediate
    * form.
    */
   public final String describeDispatcher() {
      MainDispatcher main = Dispatchers.getMain();
      String description;
      if (this == main) {
         description = "Dispatchers.Main";
      } else {
         MainDispatcher immediate;
         try {
            immediate = main.getImmediate();
         } catch (UnsupportedOperationException e) {
            immediate = null;
         }

         if (this == immediate) {
            description = "Dispatchers.Main.immediate";
         } else {
            description = null;
         }
      }

      return description;
   }

   @Override
   public CoroutineDispatcher limitedParallelism(int parallelism) {
      ParallelismChecks.checkParallelism(parallelism);
      return this;
   }
}
