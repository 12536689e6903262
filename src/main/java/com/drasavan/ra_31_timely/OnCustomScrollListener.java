package com.drasavan.ra_31_timely;

/**
 * Asked by CustomScrollView whether it may scroll when a drag starts on the row at the position.
 */
public interface OnCustomScrollListener {
	boolean canScroll(int position);
}
