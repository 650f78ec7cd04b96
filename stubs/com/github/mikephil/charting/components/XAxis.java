// Stand-in for MPAndroidChart's (v2) XAxis: where the x labels go and how many are skipped
// between two shown ones (worked out from the room they need unless set).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip = -1;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = Math.max(0, count);
    }

    /** Labels skipped between two drawn ones, or -1 to fit them to the room. */
    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
