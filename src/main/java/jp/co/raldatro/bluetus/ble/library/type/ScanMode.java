/*
 * Three scan modes, from least power use to quickest response.
 */
package jp.co.raldatro.bluetus.ble.library.type;

/**
 * スキャンの電力と応答の釣り合い
 */
public enum ScanMode {
	LowPower,
	Balanced,
	LowLatency
}
