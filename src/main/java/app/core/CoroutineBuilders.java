/*
 * Static entry points for launch, async, blocking and context-switching coroutine builders. Each
 * method passes its arguments to CoroutineBuilders__BuildersKt or CoroutineBuilders__BlockingKt
 * and returns that result unchanged. The $default variants follow Kotlin's default-argument
 * convention: bits of mask mark which parameters take their default value, and handler is passed
 * through as is.
 */
package app.core;

public abstract class CoroutineBuilders {
   public static final Job launch(Handled $this$launch, CoroutineContext context, CoroutineStart start, Predicate block) {
      return CoroutineBuilders__BuildersKt.launch($this$launch, context, start, block);
   }

   /**
    * Forwards in the same way as launch; callers that leave out context or start set the matching
    * mask bits instead of supplying values.
    */
   public static Job launch$default(Handled scope, CoroutineContext context, CoroutineStart start, Predicate block, int mask, Object handler) {
      return CoroutineBuilders__BuildersKt.launch$default(scope, context, start, block, mask, handler);
   }

   public static final ParentScope asyncJob(Handled $this$asyncJob, CoroutineContext context, CoroutineStart start, Predicate block) {
      return CoroutineBuilders__BuildersKt.asyncJob($this$asyncJob, context, start, block);
   }

   public static ParentScope asyncJob$default(Handled scope, CoroutineContext context, CoroutineStart start, Predicate block, int mask, Object handler) {
      return CoroutineBuilders__BuildersKt.asyncJob$default(scope, context, start, block, mask, handler);
   }

   /**
    * Delegates to the blocking helper rather than the builders helper used by launch, asyncJob and
    * withContext.
    */
   public static final Object collectValue(CoroutineContext $this$collectValue, Predicate block) {
      return CoroutineBuilders__BlockingKt.collectValue($this$collectValue, block);
   }

   public static Object collectValue$default(CoroutineContext context, Predicate block, int mask, Object handler) {
      return CoroutineBuilders__BlockingKt.collectValue$default(context, block, mask, handler);
   }

   public static final Object withContext(CoroutineContext context, Predicate block, Continuation uCont) {
      return CoroutineBuilders__BuildersKt.withContext(context, block, uCont);
   }
}
