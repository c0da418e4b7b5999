/*
 * Performs the compare-and-set operations and ordered writes that AbstractFuture needs on its
 * value, waiters and listeners fields, and on the thread and next fields of Waiter. It does this
 * through AtomicReferenceFieldUpdater instances supplied by the caller.
 */
package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import support.AtomicHelper;

public final class ReflectiveAtomicHelper extends AtomicHelper
{
   public final AtomicReferenceFieldUpdater nextUpdater;
   public final AtomicReferenceFieldUpdater threadUpdater;
   public final AtomicReferenceFieldUpdater valueUpdater;
   public final AtomicReferenceFieldUpdater waitersUpdater;
   public final AtomicReferenceFieldUpdater listenersUpdater;

   /**
    * The parameters come in thread, next, waiters, listeners, value order, which differs from the
    * order the fields are declared in, so callers must pass the updaters in this order.
    */
   public ReflectiveAtomicHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater, AtomicReferenceFieldUpdater valueUpdater)
   {
      super(0);
      this.threadUpdater = threadUpdater;
      this.nextUpdater = nextUpdater;
      this.waitersUpdater = waitersUpdater;
      this.listenersUpdater = listenersUpdater;
      this.valueUpdater = valueUpdater;
   }

   @Override
   public final boolean casListeners(AbstractFuture future, Listener expect)
   {
      // Unlike casValue and casWaiters, this always installs Listener.TOMBSTONE rather than a
      // value chosen by the caller.
      Listener tombstone = Listener.TOMBSTONE;
      // Retries only while the field still holds expect; once another thread has changed it,
      // returns false.
      while (!this.listenersUpdater.compareAndSet(future, expect, tombstone))
      {
         if (this.listenersUpdater.get(future) != expect)
            return false;
      }
      return true;
   }

   @Override
   public final boolean casValue(AbstractFuture future, Object expect, Object update)
   {
      while (!this.valueUpdater.compareAndSet(future, expect, update))
      {
         if (this.valueUpdater.get(future) != expect)
            return false;
      }
      return true;
   }

   @Override
   public final boolean casWaiters(AbstractFuture future, Waiter expect, Waiter update)
   {
      while (!this.waitersUpdater.compareAndSet(future, expect, update))
      {
         if (this.waitersUpdater.get(future) != expect)
            return false;
      }
      return true;
   }

   @Override
   public final void setNext(Waiter waiter, Waiter next)
   {
      // lazySet makes an ordered write that other threads may see later than they would see a
      // volatile write.
      this.nextUpdater.lazySet(waiter, next);
   }

   @Override
   public final void setThread(Waiter waiter, Thread thread)
   {
      this.threadUpdater.lazySet(waiter, thread);
   }
}
