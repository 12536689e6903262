/*
 * Parses a 25-byte frame that starts with 0x425A read big-endian. After the same byte-4 and length
 * checks as the 22-byte parser, it decrypts bytes 9 to 24. It accepts the frame only if the three
 * clear bytes 6 to 8 reappear as decrypted bytes 13 to 15.
 */
package jp.co.raldatro.bluetus.ble.library.frame;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 開始識別子(DIV) が 0x425A、フレーム長が 0x19（25バイト）のフレームを解析する。
 */
public final class Frame25Parser extends FrameParser {
	public Frame25Parser(byte[] key, String comment) {
		super(key, comment);
	}

	public static boolean isValidFrame(byte[] bytes) {
		int expectedDiv = 0x425A;
		if(bytes.length == 25) { // 開始識別子(DIV) はビッグエンディアンで 0x425A
			return (ByteBuffer.wrap(bytes, 0, 2).getShort() == expectedDiv);
		}
		return false;
	}

	@Override
	public final MeasurementRecord parseFrame(byte[] bytes) {

		if (bytes[4] != 0) {
			return null;
		}

		if ((bytes[2] & 0xFF) != calculateLength(bytes, 2)) {
			return null;
		}

		byte[] encrypted = Arrays.copyOfRange(bytes, 9, 25);

		byte[] decrypted = decrypt(encrypted);

		if (null == decrypted) {
			return null;
		}

		final byte[] rxConfLabel = Arrays.copyOfRange(bytes, 6, 9);
		final byte[] rxSohaLabel = Arrays.copyOfRange(decrypted, 13, 16);

		if (!Arrays.equals(rxConfLabel, rxSohaLabel)) {
			return null;
		}

		final String sohaDeviceNumber = MeasurementRecord.toHex(Arrays.copyOfRange(rxSohaLabel, 0, 3));
		int value = -1;
		try {
			value = Integer.parseInt(sohaDeviceNumber, 16);
		} catch (NumberFormatException e) {
			return null;
		}

		record.reset();
		// The name joins byte 5, sent in clear, with the decimal value of the three label bytes.
		// Device number and flag keep their reset defaults, so toFields shows an empty channel and
		// no flag.
		record.setName(String.format("%02X%06d", bytes[5], value));
		record.setStatus((byte) ((bytes[3] >> 4) & 0x0F));
		applyType1Data(decrypted);
		applyType5Data(Arrays.copyOfRange(decrypted, 8, 13));
		return record;
	}
}
