/**
 * Stand-in for the operator's SMS purchase service, which cannot be had here. It always answers
 * unpaid; only a test sets paid.
 */
public final class SmsBilling {
   public static boolean paid;

   public static boolean buy(int purchase) {
      return paid;
   }
}
