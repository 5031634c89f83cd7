/*
 * Screens fixed positions before use. A fix is dropped when it comes too long after the previous
 * one, reports poor accuracy, or implies a speed above the limit. Fixes that pass are summed into
 * an average that is released only once the window fills, or once half of it is filled while
 * moving fast. accept drives this, addToAverage and countRejection keep the shared counters, and
 * repeated rejections end in a PositionRejectException.
 */
package com.sollaren.position;

import com.sollaren.util.GeoMath;
import com.sollaren.util.DebugLog;

public class PositionJumpFilter
{
    /**
     * Counts rejections since the last completed average or the last limit throw; rejections for
     * age are not counted.
     */
    private int rejectCount = 0;
    /**
     * The reference fix for distance and time. Because addToAverage writes the averages into that
     * same object, later distances are measured from the averaged coordinates.
     */
    private PositionFix lastPosition = null;
    private FilterConfig config = null;
    // accumulators for averaging position fixes:
    private double latSum;
    private double lonSum;
    private int speedSum;
    /**
     * Holds -1 until the first sample arrives; the first sample's bearing is kept rather than
     * averaged.
     */
    private int bearingFirst;
    private int accuracySum;
    private int count;

    public PositionJumpFilter(FilterConfig config)
    {
        setConfig(config);
    }

    private boolean addToAverage(PositionFix pos)
    {
        StringBuffer msg = new StringBuffer();
        latSum += Double.parseDouble(pos.latitude);
        lonSum += Double.parseDouble(pos.longitude);
        speedSum += pos.speed;
        if (bearingFirst == -1)
        {
            bearingFirst = pos.bearing;
        }
        accuracySum += pos.accuracy;
        count++;
        msg.append("PM:Avg=").append(count).append(',').append(pos.latitude).append(',').append(pos.longitude).append(',').append(pos.speed)
                .append(',').append(pos.bearing).append(',').append(pos.accuracy);
        int avgSpeed = (speedSum / count);
        int avgAccuracy = (accuracySum / count);
        // A fast, accurate run can release the average early. With posAvgSize 4, two samples
        // averaging speed 20 and accuracy 10 are released at count 2; otherwise the window must
        // fill before anything is returned.
        if (count >= (config.posAvgSize / 2) && avgAccuracy < 50 && avgSpeed >= 19)
        {
            DebugLog.logVerbose("PM:Movement detect-avg truncated");
        }
        else if (count < config.posAvgSize)
        {
            DebugLog.logVerbose(msg.toString());
            return false;
        }

        // The averages overwrite the fields of the fix passed in, which the caller then uses as
        // its result. The E6 values truncate toward zero, so 12.3456789 becomes 12345678.
        double avgLat = (latSum / count);
        pos.latitude = String.valueOf(avgLat);
        pos.latitudeE6 = (int) (avgLat * 1E6);
        double avgLon = (lonSum / count);
        pos.longitude = String.valueOf(avgLon);
        pos.longitudeE6 = (int) (avgLon * 1E6);
        pos.speed = avgSpeed;
        pos.bearing = bearingFirst;
        pos.accuracy = avgAccuracy;
        msg.append(",").append(pos.latitude).append(',').append(pos.longitude).append(',').append(pos.speed).append(',').append(pos.bearing)
            .append(',').append(pos.accuracy);
        DebugLog.logVerbose(msg.toString());
        return true;
    }

    private void countRejection() throws PositionRejectException
    {
        rejectCount++;
        // Accepted samples that do not complete an average leave the count untouched. With a limit
        // of 3, the third rejection throws even if accepted fixes came in between.
        if (rejectCount >= config.maxRejectLimit)
        {
            // Too many rejections in a row: start over and report it
            rejectCount = 0;
            lastPosition = null;
            throw new PositionRejectException();
        }
    }
    
    public int getRepeatDelay()
    {
        return config.repeatPosDelay;
    }

    public boolean accept(PositionFix position) throws PositionRejectException
    {
        // With no previous fix the gap is Integer.MAX_VALUE, so the age check below makes this fix
        // the baseline (unless maxAvgAge is itself Integer.MAX_VALUE). Otherwise the gap is at
        // least 1, which keeps the speed division away from zero even when timestamps are equal or
        // run backwards.
        int timeDelta = (lastPosition == null ? Integer.MAX_VALUE : Math.max(position.time - lastPosition.time, 1));
        boolean result = true;
        if (timeDelta > config.maxAvgAge)
        {
            DebugLog.logVerbose("PM: Rejected position due to AVG_AGE filter");
            // The averaging window restarts and this fix becomes the new reference, without
            // counting as a rejection.
            reset();
            lastPosition = position;
            result = false;
        }
        else if (position.accuracy > config.maxAccuracy)
        {
            DebugLog.logVerbose("PM:Pos acc=" + position.accuracy + " > max=" + config.maxAccuracy);
            // lastPosition is left unchanged, so the next fix is still measured from the last
            // accepted one.
            countRejection();
            result = false;
        }
        else
        {   
            // Reject jumps faster than the speed limit
            double distance = GeoMath.greatCircleDistance(Double.parseDouble(lastPosition.latitude), Double.parseDouble(lastPosition.longitude), Double.parseDouble(position.latitude), Double.parseDouble(position.longitude),
                2);
            // Distance per time gap, scaled by 3600: a distance of 0.5 over a gap of 10 gives 180.
            int speed = (int) (distance / timeDelta * 3600.0);
            DebugLog.logVerbose("PM:t=" + timeDelta + " d=" + distance + " s=" + speed);
            if (speed > config.maxSpeedLimit)
            {
                DebugLog.logVerbose("PM:Pos speed=" + speed + " > max=" + config.maxSpeedLimit);
                countRejection();
                result = false;
            }
            else
            {
                // An accepted fix becomes the reference even while the average is still incomplete
                // and false is returned.
                lastPosition = position;
                result = addToAverage(position);
                if (result)
                {
                    // A completed average clears the sums and the rejection count, so the next
                    // window starts empty.
                    reset();
                    rejectCount = 0;
                }
            }
        }
        return result;
    }
    
    /**
     * Replaces the limits and restarts averaging, but keeps lastPosition and rejectCount.
     */
    public void setConfig(FilterConfig config)
    {
        this.config = config;
        StringBuffer err = new StringBuffer("PM:Pos jump filter enabled");
        DebugLog.logVerbose(err.toString());
        DebugLog.logVerbose((err.replace(0, err.length(), "PM:POS_AVG_SIZE=").append(config.posAvgSize)).toString());
        DebugLog.logVerbose((err.replace(0, err.length(), "PM:MAX_SPEED_LIMIT=").append(config.maxSpeedLimit)).toString());
        DebugLog.logVerbose((err.replace(0, err.length(), "PM:REPEAT_POS_DELAY=").append(config.repeatPosDelay)).toString());
        DebugLog.logVerbose((err.replace(0, err.length(), "PM:MAX_AVG_AGE=").append(config.maxAvgAge)).toString());
        DebugLog.logVerbose((err.replace(0, err.length(), "PM:MAX_REJECT_LIMIT=").append(config.maxRejectLimit)).toString());
        reset();
    }

    /**
     * Clears only the averaging sums and count. The service also calls this for every result that
     * is not fixed.
     */
    public void reset()
    {
        DebugLog.logVerbose("PM:Init jump filter");
        latSum = 0.0;
        lonSum = 0.0;
        speedSum = 0;
        bearingFirst = -1;
        accuracySum = 0;
        count = 0;
    }
}
