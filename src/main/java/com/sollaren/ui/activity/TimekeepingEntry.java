/*
 * One row of timekeeping data: either a header with a title, or an entry with start and end text,
 * whose title can carry a running clock total. Row holders read the fields directly when binding.
 */
package com.sollaren.ui.activity;

import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

class TimekeepingEntry
{
    final TimekeepingActivity activity;
    boolean header;
    private String baseTitle;
    String title;
    String startTime;
    String endText;
    String endTime;
    private int totalTime;
    private int iconResId;
    
    public TimekeepingEntry(final TimekeepingActivity activity) {
        this.header = false;
        this.totalTime = 0;
        // Every entry starts with this icon resource; nothing here changes it.
        this.iconResId = R.drawable.icon_yellow_dot;
        this.activity = activity;
    }
    
    /**
     * The first call saves the current title as the base, and later calls reuse it, so the total
     * is never appended twice. For example, a title "Mon" with addTotal(60) and then addTotal(30)
     * gives "Mon Total Clock: " followed by the formatted 90.
     */
    public void addTotal(final int n) {
        if (this.totalTime == 0) {
            this.baseTitle = this.title;
        }
        this.totalTime += n;
        this.title = String.format("%s Total Clock: %s", this.baseTitle, MiscUtils.formatDurationWithSeconds(this.totalTime));
    }
    
    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }
    
    public void setEndText(final String endText) {
        this.endText = endText;
    }
    
    /**
     * Marks the entry as a header, which the adapter shows with the header layout and disables.
     */
    public void setHeaderTitle(final String title) {
        this.title = title;
        this.header = true;
    }
    
    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
}
