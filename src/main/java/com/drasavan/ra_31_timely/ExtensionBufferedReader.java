package com.drasavan.ra_31_timely;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * The reader of the server's replies: a BufferedReader over the reply's stream.
 */
public class ExtensionBufferedReader extends BufferedReader {

	public ExtensionBufferedReader(Reader in) {
		super(in);
	}
}
