package futures;

/** Immutable value object that can provide an error when futures don't set a result. */
public final class Failure
{
   static
   {
      new Failure(new FailureException("Failure occurred while trying to finish a future."));
   }

   /**
    * getClass() throws NullPointerException on a null cause, so the cause field is never null.
    */
   public Failure(Throwable cause)
   {
      boolean cancellationCauses = AbstractFuture.cancellationCauses;
      cause.getClass();
      this.cause = cause;
   }

   public final Throwable cause;
}
