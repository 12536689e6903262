/*
 * Checks that the library's frame parsers turn frames built by Beacons into the expected output
 * columns. Each frame is encrypted with the app's beacon key, and each parsed record is turned
 * into a 17-column array by fields, whose single columns are compared.
 */
package com.drasavan.ra_31_timely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.raldatro.bluetus.ble.library.frame.Frame22Parser;
import jp.co.raldatro.bluetus.ble.library.frame.Frame25Parser;
import jp.co.raldatro.bluetus.ble.library.frame.MeasurementRecord;

/** The Bluetus library's frames: each frame type parsed with the app's beacon key. */
@RunWith(RobolectricTestRunner.class)
public class BluetusTest {

	/**
	 * Passes -60 and the comment "c"; the -60 comes back in column 1.
	 */
	private static String[] fields(MeasurementRecord record) {
		return record.toFields(new String[17], -60, "c");
	}

	@Test
	public void eachFrame22TypeIsParsedIntoItsFields() throws Exception {
		byte[] key = Beacons.key();
		Frame22Parser parser = new Frame22Parser(key, "c");
		// Prefix 0x0A with label value 1 reads back as id "0A000001": the prefix as two hex
		// digits, then the value as six decimal digits.
		byte[] frame = MeasurementRecord.unpackFrame(Beacons.advertisement(Beacons.frame22(1, 0x0A, 1, new byte[] { 7, 0x67, 0x5A, 0, 0 }, 2, 3)), 0);
		assertEquals(true, Frame22Parser.isValidFrame(frame));
		String[] type1 = fields(parser.parseFrame(frame));
		assertEquals("0A000001", type1[0]);
		assertEquals("-60", type1[1]);
		assertEquals("39", type1[3]);
		assertEquals("2", type1[4]);
		assertEquals("7", type1[11]);
		// Bytes 0x01 0x2C are 300 centimetres, so the distance in column 12 is 3 metres, and byte
		// 2 gives level 4 in column 13.
		assertEquals("4", fields(parser.parseFrame(Beacons.frame22(4, 0x0A, 1, new byte[] { 0x01, 0x2C, 4 }, 0, 1)))[13]);
		assertEquals("3.000000", fields(parser.parseFrame(Beacons.frame22(4, 0x0A, 1, new byte[] { 0x01, 0x2C, 4 }, 0, 1)))[12]);
		assertEquals("HELLO", fields(parser.parseFrame(Beacons.frame22(5, 0x0A, 1, "HELLO".getBytes("US-ASCII"), 0, 1)))[9]);
		// The latitude bytes 0x022022FC are 35660540 millionths, so +35.660540, and the longitude
		// bytes 0x0853B63C give 139703868, so 139.703868, compared past its first character.
		String[] type6 = fields(parser.parseFrame(Beacons.frame22(6 | 0x80, 0x0B, 12, new byte[] { 0x02, 0x20, (byte) 0x22, (byte) 0xFC, 0x08, 0x53, (byte) 0xB6, 0x3C }, 0, 2)));
		assertEquals("0B000012", type6[0]);
		assertEquals("+35.660540", type6[7]);
		assertEquals("139.703868", type6[8].substring(1));
		assertEquals("1", type6[5]);
		// each output switched off again is left blank
		MeasurementRecord record = parser.parseFrame(Beacons.frame22(6 | 0x80, 0x0B, 12, new byte[] { 0x02, 0x20, (byte) 0x22, (byte) 0xFC, 0x08, 0x53, (byte) 0xB6, 0x3C }, 0, 2));
		record.setMemo("MEMO");
		record.setSequence(7);
		record.setRawData(new byte[] { 1 });
		record.enablePosition(false);
		record.enableDetail(false);
		record.enableRaw(false);
		record.enableMemo(false);
		String[] off = fields(record);
		// The four switches blank these columns even though a memo, a sequence and raw data were
		// set just before.
		for (int column : new int[] { 7, 8, 9, 11, 14 }) {
			assertEquals("", off[column]);
		}
		// another key can't read the frame
		assertNull(new Frame22Parser(new byte[16], "c").parseFrame(Beacons.frame22(1, 0x0A, 1, new byte[9], 0, 1)));
	}

	@Test
	public void aFrame25IsParsedAndItsLabelChecked() throws Exception {
		Frame25Parser parser = new Frame25Parser(Beacons.key(), "c");
		byte[] data = { 9, 0x67, 0x5A, 0, 0, 0, 0, 0, 'M', 'E', 'M', 'O', 0 };
		byte[] frame = Beacons.frame25(0x0C, 345, data, 1);
		assertEquals(true, Frame25Parser.isValidFrame(frame));
		String[] f = fields(parser.parseFrame(frame));
		assertEquals("0C000345", f[0]);
		assertEquals("1", f[4]);
		assertEquals("9", f[11]);
		assertEquals("MEMO", f[9]);
		// Byte 7 lies in the frame's clear copy of the label, which then no longer matches the
		// label inside the decrypted block, so parsing gives null.
		frame[7] ^= 1;
		assertNull(parser.parseFrame(frame));
	}
}
