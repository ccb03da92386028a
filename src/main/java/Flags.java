/** build flags, fixed as constants */
public class Flags
{
  /**
   * Always false, so each Flags.isDebugEnabled() block in SdkString is skipped, including the
   * Trace.print checks and the logPrefix setup.
   */
  public static final boolean isDebugEnabled() { return false; }

  public static final int getZero() { return 0; }

  public static final boolean isReleaseBuild() { return true; }

  public static final boolean isProfiling() { return false; }

  public static final boolean isTracing() { return false; }

  public static final boolean isFeatureOn() { return true; }

  public static final byte getLevel() { return 6; }

  public static final byte getMaxLevel() { return 8; }
}
