/*
 * Names the adapter's state: unknown, off, on, or not supported.
 */
package jp.co.raldatro.bluetus.ble.library.type;

/**
 * Bluetoothの状態
 */
public enum BluetoothState {
	Unknown,
	PoweredOff,
	PoweredOn,
	NotSupported
}
