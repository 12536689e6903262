package jp.co.raldatro.bluetus.ble.library.frame;

import java.nio.ByteBuffer;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Beacon フレームの解析の基底クラス
 * The 16 encrypted bytes of a frame are one AES-128 block under the beacon key given at
 * construction. The decrypted data holds a type-specific part (applyTypeNData), the device label
 * and its signature. One record is reused for every frame.
 */
public abstract class FrameParser {

	protected final MeasurementRecord record = new MeasurementRecord();
	private final byte[] key;
	private final String comment;

	public FrameParser(byte[] key, String comment) {
		this.key = key;
		this.comment = comment;
	}

	public abstract MeasurementRecord parseFrame(byte[] bytes);

	/** The length that the frame's length byte at idx must state: the whole frame. */
	protected int calculateLength(byte[] bytes, int idx) {
		return idx < bytes.length ? bytes.length : -1;
	}

	/** The 16 decrypted bytes, or null when they can't be decrypted. */
	protected byte[] decrypt(byte[] encrypted) {
		if (key == null || key.length != 16 || encrypted == null || encrypted.length != 16) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(encrypted);
		} catch (Exception e) {
			return null;
		}
	}

	/** Type 1: the sequence number (byte 0) and the time the packet was made (bytes 1-4, seconds since 1970). */
	protected void applyType1Data(byte[] data) {
		record.setSequence(data[0] & 0xFF);
		record.setTimestamp(new Date((ByteBuffer.wrap(data, 1, 4).getInt() & 0xFFFFFFFFL) * 1000L));
		record.enableDetail(true);
	}

	/** Type 4: the distance in centimetres (bytes 0-1) and the level (byte 2). */
	protected void applyType4Data(byte[] data) {
		record.setDistance((ByteBuffer.wrap(data, 0, 2).getShort() & 0xFFFF) / 100.0);
		record.setLevel(data[2] & 0xFF);
		record.enableDetail(true);
	}

	/** Type 5: a memo in ASCII, ended by the first zero byte. */
	protected void applyType5Data(byte[] data) {
		int end = 0;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		record.setMemo(new String(data, 0, end, java.nio.charset.StandardCharsets.US_ASCII));
		record.enableMemo(true);
	}

	/** Type 6: the position, latitude (bytes 0-3) and longitude (bytes 4-7) in millionths of a degree. */
	protected void applyType6Data(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		record.setPosition(buffer.getInt(0) / 1e6, buffer.getInt(4) / 1e6);
		record.enablePosition(true);
	}

	public String getComment() {
		return comment;
	}
}
