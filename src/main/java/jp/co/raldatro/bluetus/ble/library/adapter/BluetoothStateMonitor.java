/*
 * Tracks the device's Bluetooth power state and reports changes to a single listener. The
 * constructor registers a broadcast receiver for adapter state changes, records the location
 * permission, then sets a starting state from the adapter and the BLE feature check. The receiver
 * and the constructor both route changes through setState, which drops repeated values before
 * notifying. A listener set later is told the current state at once, and dispose unregisters the
 * receiver that the constructor registered.
 */
package jp.co.raldatro.bluetus.ble.library.adapter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.co.raldatro.bluetus.ble.library.type.BluetoothState;

/**
 * Bluetoothの状態を監視するクラスです。
 */
public final class BluetoothStateMonitor {
    /**
     * Bluetoothの状態が変更されたことを通知したいクラスは
     * これを実装して {@link #setListener(StateListener)} にセットしてください。
     */
    public interface StateListener {
        void onUpdateBluetoothState(BluetoothState state);
    }

    /**
     * Held so that permission checks, the feature check and dispose can use the same context that
     * registered the receiver.
     */
    private Context context;
    private BroadcastReceiver stateReceiver;
    private BluetoothState state;
    private StateListener listener;
    /**
     * Changes only when checkLocationPermission runs, so it stays stale after the user grants
     * permission until that method is called again.
     */
    private boolean locationPermitted = false;


    /**
     * コンストラクタです。
     *
     * @param context コンテキスト
     */
    public BluetoothStateMonitor(Context context) {
        this.context = context;
        // Unknown differs from every state the constructor sets, so the first setState is never
        // skipped; the listener is still null then, so setListener reports it later.
        this.state = BluetoothState.Unknown;

        // Bluetoothの状態変更を監視するレシーバーを登録
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Any value other than STATE_ON maps to PoweredOff, so STATE_TURNING_ON
                    // reports PoweredOff until STATE_ON arrives.
                    final int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                    if (state != BluetoothAdapter.STATE_ON) {
                        BluetoothStateMonitor.this.setState(BluetoothState.PoweredOff);
                    }
                    else {
                        BluetoothStateMonitor.this.setState(BluetoothState.PoweredOn);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered before the adapter is read, so a change made during
        // construction still arrives as a broadcast.
        context.registerReceiver(this.stateReceiver, intentFilter);

        // 位置情報の取得の許可がされているかをチェック
        checkLocationPermission();

        // Bluetoothが搭載されている場合は、すぐにオンかオフかの状態を取得
        final BluetoothManager systemService = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = (systemService != null) ? systemService.getAdapter() : null;
        // NotSupported is chosen when there is no adapter or no BLE feature, even if classic
        // Bluetooth is available and on.
        if (adapter == null || !isBleSupported()) {
            this.setState(BluetoothState.NotSupported);
        }
        else if (adapter.isEnabled()) {
            this.setState(BluetoothState.PoweredOn);
        }
        else {
            this.setState(BluetoothState.PoweredOff);
        }
    }

    /**
     * 現在のBluetooth状態を取得します。
     * @return 現在のBluetooth状態
     */
    public final BluetoothState getState() {
        return this.state;
    }

    /**
     * 位置情報の取得することの許可をユーザー側がしているかチェックします。
     */
    public final void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission counts as granted if either coarse or fine location is granted; it is
            // false only when both are denied, and below API 23 it is always true.
            if ((context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                this.locationPermitted = false;
            }
            else {
                this.locationPermitted = true;
            }
        }
        else {
            this.locationPermitted = true;
        }
    }

    /**
     * {@link StateListener} の設定をします。
     * @param listener {@link StateListener}
     */
    public final void setListener(StateListener listener) {
        this.listener = listener;
        // セットされたときに現在の状態を通知する
        if (this.listener != null) {
            // Sent even when the state is still Unknown, so the listener always gets an initial
            // value.
            this.listener.onUpdateBluetoothState(this.state);
        }
    }

    /**
     * Bluetoothの状態をセットします。
     * @param state 状態
     */
    public final void setState(BluetoothState state) {
        // Repeats are dropped, so two PoweredOn broadcasts in a row notify the listener once.
        if (this.state == state) {
            return;
        }

        this.state = state;

        // リスナーにBluetoothの状態を通知
        if (this.listener != null) {
            this.listener.onUpdateBluetoothState(this.state);
        }
    }

    /**
     * 位置情報の読み取り許可がされていれば、trueです。
     *
     * @return 位置情報の読み取り許可がされていれば、true
     */
    public final boolean isLocationPermitted() {
        return this.locationPermitted;
    }

    /**
     * 格納しているリソースを破棄します。
     */
    public final void dispose() {
        // Set directly without notifying the listener, so a later setState of the previous value
        // counts as a change and notifies again.
        this.state = BluetoothState.Unknown;
        // Clearing the field after unregistering lets dispose be called more than once without
        // unregistering twice.
        if (this.stateReceiver != null) {
            this.context.unregisterReceiver(this.stateReceiver);
            this.stateReceiver = null;
        }
    }

    /**
     * Bluetooth LEがサポートされていればtrueです。
     * @return Bluetooth LEがサポートされていれば、true
     */
    public final boolean isBleSupported() {
        if (context == null)
            return false;
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
