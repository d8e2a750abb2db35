// Stand-in for com.jaygoo.widget.SeekBarState (RangeSeekBar 2.x): the value of one thumb.
package com.jaygoo.widget;

public class SeekBarState {
    public float value;
}
