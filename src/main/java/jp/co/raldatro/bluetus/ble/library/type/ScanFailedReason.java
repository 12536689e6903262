/*
 * Reasons a scan failure is reported with, ending with Unknown.
 */
package jp.co.raldatro.bluetus.ble.library.type;

/**
 * スキャンが失敗した理由
 */
public enum ScanFailedReason {
	AlreadyStarted,
	ApplicationRegistrationFailed,
	FeatureUnsupported,
	InternalError,
	Unknown
}
