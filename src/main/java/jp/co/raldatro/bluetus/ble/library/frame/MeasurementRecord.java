/*
 * Holds one decoded reading. The frame parsers reset it and set its fields, and toFields writes it
 * into a string array for output. A slot is left empty when its value still holds the negative or
 * null default from reset, or when its group is switched off. The static helpers convert between
 * bytes and hex text and pull one block out of raw length-prefixed bytes. The enable methods only
 * choose which groups toFields fills; they leave the stored values alone.
 */
package jp.co.raldatro.bluetus.ble.library.frame;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Beacon 受信レコードに対応するデータを保持するデータクラス
 */
public class MeasurementRecord {

	private double latitude;
	private double longitude;

	private int sequence;
	private double distance;
	private Date timestamp;

	private byte status;
	private boolean flag;
	private int count;
	private int level;
	private String memo;
	private byte[] rawData;

	private String name;
	private int deviceNumber;

	private boolean hasDetail;
	private boolean hasPosition;
	private boolean hasMemo;
	private boolean hasRaw;

	/**
	 * One formatter per instance serves both the detection time and the packet timestamp, so both
	 * slots share the same layout.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public MeasurementRecord() {
		reset();
	}

	/**
	 * byte配列を16進数文字列に変換してStringに格納して返却する
	 * byte配列がnullの場合は空の文字列を返却する
	 * @param bytes
	 * @return 16進数文字列
	 */
	public static String toHex(byte[] bytes) {

		// nullならば空の文字列を返す
		if(bytes == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		// %02X prints a negative byte as its unsigned value, so 0xFF gives "FF" and each byte
		// yields exactly two characters.
		for(byte b : bytes) {
			// 2桁の大文字16進数で変換を行う
			sb.append(String.format("%02X", b));
		}

		return sb.toString();
	}

	/**
	 * byte[] を 16進数の 文字列 で表現したものから実際のバイト列に変換する
	 * @param hex 16進数文字列
	 * @param desiredLength 長さ
	 * @return byteの配列
	 * @throws NumberFormatException 16進数の数字に不正な文字を含んでいたとき
	 * @throws IndexOutOfBoundsException 文字列の長さが奇数、または desiredLength に収まらないとき
	 * @throws IllegalArgumentException desiredLength が 0 以下のとき
	 */
	public static byte[] parseHex(String hex, int desiredLength) throws NumberFormatException, IndexOutOfBoundsException, IllegalArgumentException {
		if (desiredLength <= 0) {
			throw new IllegalArgumentException("desiredLength <= 0");
		}

		byte[] bytes = new byte[desiredLength];

		// Each pair of digits fills one byte from the front. For example, "0AFF" with
		// desiredLength 4 gives {0x0A, 0xFF, 0, 0}, and the unfilled tail stays zero.
		for (int i = 0; i < hex.length(); i += 2) {
			final char high = hex.charAt(i);
			final char low = hex.charAt(i + 1);
			final int highDec = 0xf0 & (Integer.parseInt(String.valueOf(high), 16) << 4);
			final int lowDec = Integer.parseInt(String.valueOf(low), 16);
			bytes[i / 2] = (byte) (highDec + lowDec);
		}
		return bytes;
	}

	/**
	 * 長さバイトで区切られたブロックの並びから、長さバイトの直後が 0xFF であるブロックの中身を取り出す
	 * @param rawFrame 生データ
	 * @param deviceNumber 未使用
	 * @return 0xFF に続くバイト列。見つからない場合は null
	 */
	public static byte[] unpackFrame(byte[] rawFrame, int deviceNumber) {

		// 現在のブロックの長さ (負の値は長さバイトを読む状態)
		int blockLength = -1;

		// 長さバイトの値
		int lengthByte;

		try {

			// Example: 02 01 06 05 FF AA BB CC DD reads length 2 and skips the block that starts
			// with 01. It then reads length 5, finds FF and returns AA BB CC DD. A zero length
			// byte ends the search with null.
			for (int idx = 0; (idx < rawFrame.length); idx++) {
				if (blockLength < 0) {
					lengthByte = rawFrame[idx] & 0xFF;
					if (0 == lengthByte) {
						break;
					}
					blockLength = lengthByte;
				} else {
					// Arrays.copyOfRange pads with zeros when the block claims more bytes than
					// remain, and a block length of 1 gives an empty array.
					if (0xFF == (rawFrame[idx] & 0xFF)) {
						// 0xFF の次から、ブロックの残り (blockLength - 1 バイト) を取り出す
						return Arrays.copyOfRange(rawFrame, idx + 1, idx + blockLength);
					}

					// 次のブロックの長さバイトへ読み飛ばす
					idx += (blockLength - 1);
					blockLength = -1;
				}
			}

		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * toFields treats the negative defaults of deviceNumber, sequence, distance and level, and a
	 * null timestamp, as absent. Name and memo become empty strings and every has flag is cleared.
	 */
	public final void reset() {
		name = "";
		latitude = 0;
		longitude = 0;
		status = 0;
		deviceNumber = -1;
		memo = "";
		flag = false;
		rawData = null;
		count = 0;
		timestamp = null;
		sequence = -1;
		distance = -1;
		level = -1;
		hasPosition = false;
		hasDetail = false;
		hasRaw = false;
		hasMemo = false;
	}

	public final void enablePosition(boolean enable) {
		hasPosition = enable;
	}

	public final void enableDetail(boolean enable) {
		hasDetail = enable;
	}

	public final void enableRaw(boolean enable) {
		hasRaw = enable;
	}

	public final void enableMemo(boolean enable) {
		hasMemo = enable;
	}

	public final void setStatus(byte status) {
		this.status = status;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void resetCount(int i) {
		this.count = -1;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final void setDistance(double distance) {
		this.distance = distance;
	}

	public final void setPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public final void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setMemo(String memo) { this.memo = memo; }

	public final void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public final void setFlag(boolean flag) {
		this.flag = flag;
	}

	public final void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	/**
	 * 保持しているデータを dst に結合して、結果の配列を返却する
	 * @param dst 結果の配列
	 * @param rssi
	 * @param comment
	 * @return dstを返却する
	 */
	public final String[] toFields(String[] dst, int rssi, String comment) {

		// dst must have at least 17 slots, since indices 0 to 16 are written. Slots 2 and 15 come
		// from the same clock reading, so they agree.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		// 0 :デバイス認識名
		dst[0] = name;
		// 1 : RSSI
		dst[1] = ((rssi >= Byte.MIN_VALUE) && (rssi <= Byte.MAX_VALUE) ? String.valueOf(rssi) : "");
		// 2 : 検出時刻
		dst[2] = dateFormat.format(now.getTime());
		// 3 : Beacon および Tag のチャンネル No.（アドバタイズチャンネル）
		dst[3] = (deviceNumber < 0 ? "" : String.valueOf(deviceNumber));
		// 4 : ステータス
		dst[4] = String.valueOf(status);
		// 5 : Gフラグ
		dst[5] = (flag ? "1" : "");
		// 6 : 通知回数
		dst[6] = String.valueOf(count);
		// 15 : 取得時刻
		dst[15] = String.format("%d時%d分%d秒", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
		// 16 : コメント
		dst[16] = comment;

		// 位置情報が取れるなら位置情報に値を入れる
		if(hasPosition) {
			// Position is printed only while count is 0, its value after reset. After resetCount
			// it is -1, so both slots stay empty even with position enabled.
			if(this.count != 0) {
				// countが0ではない場合は位置情報は空文字列
				// 7 : Beacon および Tag の緯度
				dst[7] = "";
				// 8 : Beacon および Tag の経度
				dst[8] = "";
			} else {
				// countが0の場合は位置情報を入れる
				// 7 : Beacon および Tag の緯度
				// %+.6f : 符号付きで小数点以下6桁まで出力
				dst[7] = String.format("%+.6f", this.latitude);
				// 8 : Beacon および Tag の経度
				dst[8] = String.format("%+.6f", this.longitude);
			}
		} else {
			dst[7] = "";
			dst[8] = "";
		}

		// メモ情報の設定
		if(hasMemo){
			// 9 : メモ情報
			dst[9] = memo;
		} else {
			dst[9] = "";
		}

		// 生データを出力するか
		if (hasRaw) {
			// 14 : 生データの16進数表現
			dst[14] = toHex(rawData);
		} else {
			dst[14] = "";
		}

		// 詳細情報
		if (hasDetail) {

			// 10 : パケット生成日時
			dst[10] = (timestamp == null ? "" : dateFormat.format(timestamp));
			// 11 : Sequence Number シーケンス番号
			dst[11] = (sequence < 0 ? "" : String.valueOf(sequence));
			// 12 : 距離情報
			dst[12] = (distance < 0 ? "" : String.format("%.6f", distance));
			// 13 : レベル
			dst[13] = (level < 0 ? "" : String.valueOf(level));

		} else {

			// 10 : パケット生成日時
			dst[10] = "";
			// 11 : Sequence Number シーケンス番号
			dst[11] = "";
			// 12 : 距離情報
			dst[12] = "";
			// 13 : レベル
			dst[13] = "";
		}

		return dst;
	}
}
