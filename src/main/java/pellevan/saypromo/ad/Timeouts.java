/*
 * Constants for retry behaviour: no retries and a one-second default timeout.
 */
package pellevan.saypromo.ad;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class Timeouts {
   public static final int retryCount = 0;
   /**
    * Kotlin Duration value class, held here in its raw long form.
    */
   public static final long defaultTimeout = DurationKt.toDuration(1, DurationUnit.SECONDS);
}
