package com.drasavan.ra_31_timely;

/**
 * Told by Bluetus and BluetusLE of each beacon found and of the end of a search.
 */
public interface OnBluetusListener {
	void bluetusReceive(String[] values);

	void bluetusStop();
}
