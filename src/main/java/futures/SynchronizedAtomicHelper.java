/*
 * Provides the same compare-and-set and write operations on AbstractFuture and Waiter fields as
 * ReflectiveAtomicHelper, but through plain field access. Each compare-and-set runs while holding
 * the future's monitor.
 */
package futures;

import support.AtomicHelper;

public final class SynchronizedAtomicHelper extends AtomicHelper
{
   @Override
   public final boolean casListeners(AbstractFuture future, Listener expect)
   {
      // The check and the write happen under one lock, so they are atomic only against other code
      // that synchronizes on the same future.
      Listener tombstone = Listener.TOMBSTONE;
      synchronized (future)
      {
         if (future.listeners != expect)
            return false;
         future.listeners = tombstone;
         return true;
      }
   }

   @Override
   public final boolean casValue(AbstractFuture future, Object expect, Object update)
   {
      synchronized (future)
      {
         if (future.value != expect)
            return false;
         future.value = update;
         return true;
      }
   }

   @Override
   public final boolean casWaiters(AbstractFuture future, Waiter expect, Waiter update)
   {
      synchronized (future)
      {
         if (future.waiters != expect)
            return false;
         future.waiters = update;
         return true;
      }
   }

   @Override
   public final void setNext(Waiter waiter, Waiter next)
   {
      // A plain write, with no lock and no ordering guarantee of its own.
      waiter.next = next;
   }

   @Override
   public final void setThread(Waiter waiter, Thread thread)
   {
      waiter.thread = thread;
   }

   public SynchronizedAtomicHelper()
   {
      super(0);
   }
}
