/*
 * Holds one shared coroutine-internal symbol named RESUME_TOKEN, used as a marker value.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public abstract class ResumeTokens {

    public static final Symbol resumeToken = new Symbol("RESUME_TOKEN");
}
