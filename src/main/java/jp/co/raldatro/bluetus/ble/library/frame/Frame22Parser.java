/*
 * Checks that a 22-byte frame starts with 0x010B read little-endian, then checks its header bytes,
 * decrypts its last 16 bytes and compares a 3-byte marker in the result before filling the
 * inherited record. isValidFrame is the static pre-check on length and start bytes, and parseFrame
 * expects a frame that passed it, since it reads indices up to 21. Any failed check makes
 * parseFrame return null.
 */
package jp.co.raldatro.bluetus.ble.library.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 開始識別子(DIV) がリトルエンディアンで 0x010B、フレーム長が 0x16（ 22 バイト）のフレームを解析する。
 */
public final class Frame22Parser extends FrameParser {
	private static final byte[] signature = { (byte)0x9C, (byte)0xDC, 0x6B }; // 復号後データの 13〜15 バイト目に期待される識別子

	public Frame22Parser(byte[] key, String comment) {
		super(key, comment);
	}

	public static boolean isValidFrame(byte[] bytes) {
		int expectedDiv = 0x010B;
		if(bytes.length == 22) { // 開始識別子(DIV) はリトルエンディアンで 0x010B
			return (ByteBuffer.wrap(bytes, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() == expectedDiv);
		}
		return false;
	}

	@Override
	public final MeasurementRecord parseFrame(byte[] bytes) {

		// Byte 4 must be zero and byte 2 must equal what calculateLength gives for the frame;
		// otherwise the frame is rejected.
		if (bytes[4] == 0) { // bytes[4] が 0 であること

			if ((bytes[2] & 0xFF) != calculateLength(bytes, 2)) {
				return null;
			}
		} else {
			return null;
		}

		// The low 7 bits of byte 5 select the data type. Only 1, 4, 5 and 6 pass, so the second
		// switch further down always finds a case; the top bit of byte 5 later becomes the flag.
		switch (bytes[5] & 0x7F) { // 取得したTT種別

			case 0x06:
			case 0x05:
			case 0x04:
			case 0x01:
				break;

			default: {
				return null;
			}
		}

		byte[] encrypted = Arrays.copyOfRange(bytes, 6, 22);

		byte[] decrypted = decrypt(encrypted);

		if (null == decrypted) {
			return null;
		}

		final byte[] rxSohaLabel = Arrays.copyOfRange(decrypted, 13, 16);

		if (!Arrays.equals(signature, rxSohaLabel)) {
			return null;
		}

		final String sohaDeviceNumber = MeasurementRecord.toHex(Arrays.copyOfRange(decrypted, 10, 13));
		int value = -1;
		try {
			value = Integer.parseInt(sohaDeviceNumber, 16);
		} catch (NumberFormatException e) {
			return null;
		}

		record.reset();

		final int deviceNumber;
		// The low nibble of byte 3 maps 1, 2 and 3 to 37, 38 and 39; any other value gives -1,
		// which toFields prints as an empty field.
		switch (bytes[3] & 0x0F) {
			case 0x01:
				deviceNumber = 37;
				break;
			case 0x02:
				deviceNumber = 38;
				break;
			case 0x03:
				deviceNumber = 39;
				break;
			default:
				deviceNumber = -1;
		}

		// Example: decrypted bytes 10 to 12 of 01 02 03 give "010203", parsed as 66051; with
		// decrypted[9] = 0x0A the name is "0A066051".
		record.setName(String.format("%02X%06d", decrypted[9], value));
		record.setDeviceNumber(deviceNumber);
		record.setStatus((byte) ((bytes[3] & 0xF0) >> 4));
		record.setFlag(((bytes[5] >> 7) & 0x01) == 1);

		byte[] typeData = Arrays.copyOfRange(decrypted, 0, 9);

		switch (bytes[5] & 0x7F) {        // 取得したTT種別
			case 0x01:
				applyType1Data(typeData);
				break;
			case 0x04:
				applyType4Data(typeData);
				break;
			case 0x05:
				applyType5Data(typeData);
				break;
			case 0x06:
				applyType6Data(typeData);
				break;
		}

		return record;
	}
}
