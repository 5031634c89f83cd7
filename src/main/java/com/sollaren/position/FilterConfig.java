package com.sollaren.position;

/**
 * Limits of the position jump filter: fixes averaged per result, the speed (mph) above which a jump is
 * rejected, the wait (s) before the next request after a held-back fix, the age (s) after which the
 * average starts over, the rejections in a row before a no-fix result, and the worst accuracy (m) kept.
 */
public class FilterConfig
{
    public int posAvgSize;
    public int maxSpeedLimit;
    public int repeatPosDelay;
    public int maxAvgAge;
    public int maxRejectLimit;
    public int maxAccuracy;

    /**
     * Values are stored as given, with no range checks. The units are those in the class comment.
     */
    public FilterConfig(int posAvgSize, int maxSpeedLimit, int repeatPosDelay, int maxAvgAge, int maxRejectLimit, int maxAccuracy)
    {
        this.posAvgSize = posAvgSize;
        this.maxSpeedLimit = maxSpeedLimit;
        this.repeatPosDelay = repeatPosDelay;
        this.maxAvgAge = maxAvgAge;
        this.maxRejectLimit = maxRejectLimit;
        this.maxAccuracy = maxAccuracy;
    }
}
