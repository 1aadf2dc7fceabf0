/*
 * Builds lazy sequences from a suspending block.
 */
package unnamed;

import java.util.Iterator;

public abstract class SequenceBuildersKt {
   public static Iterator iterator(Function2 block) {
      NullChecks.checkNotNullParameter(block, "block");
      SequenceBuilderIterator iterator = new SequenceBuilderIterator();
      // The block is created as a coroutine but not started; it runs only as the iterator pulls
      // values, with the iterator as both receiver and completion.
      iterator.setNextStep(CoroutineCreation.createCoroutineUnintercepted(block, iterator, iterator));
      return iterator;
   }

   public static Sequence sequence(Function2 block) {
      NullChecks.checkNotNullParameter(block, "block");
      return new Sequence() {
         // Each call makes a new iterator and a new run of the block, so the sequence can be
         // iterated more than once.
         @Override
         public Iterator iterator() {
            return SequenceBuildersKt.iterator(block);
         }
      };
   }
}
