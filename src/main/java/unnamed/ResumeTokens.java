package unnamed;

public abstract class ResumeTokens {

    /**
     * One shared instance, created when the class loads.
     */
    public static final TokenSymbol resumeToken = new TokenSymbol("RESUME_TOKEN");
}
