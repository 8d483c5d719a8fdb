/*
 * Lets the user scan for nearby BLE devices, pick one and connect to it, keeping results in the
 * BluetoothState held by AppContext. setScanning(true) starts an LE scan plus a 10-second timeout;
 * each advertisement is moved to the UI thread, filtered by a six-byte tag and appended to the
 * state's device list with a matching channel entry. Tapping a device stores it and its channel in
 * the state and has bluetoothService connect, after disconnecting any current link. The
 * GATT-connected broadcast marks the state connected, opens MainActivity and finishes this
 * activity.
 */
package com.cyleto.textfan.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.textfan.R;
import com.cyleto.textfan.adapter.BaseRecyclerAdapter;
import com.cyleto.textfan.adapter.CommonViewHolder;
import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.base.BaseActivity;
import com.cyleto.textfan.model.BluetoothState;
import com.cyleto.textfan.ble.DividerItemDecoration;

public class SearchBTActivity extends BaseActivity implements View.OnClickListener {
    private TextView connectDeviceView;// 已连接设备的名称显示
    private ImageView scanningBtn, scanBtn, returnBtn;// 搜索中、搜索按钮
    private RecyclerView scanList;      // 扫描到的设备
    private RecyclerView.LayoutManager layoutManager;  // list数据显示容器
    private BluetoothAdapter bluetoothAdapter;
    private BaseRecyclerAdapter deviceAdapter;      // 连接设备显示适配器
    private BluetoothState bluetoothState;

    private Animation scanAnimation = null;        // 扫描动画
    /**
     * Advertisements are listed only when the six bytes at offset 9 of the scan record decode to
     * exactly this string; see onScanResult.
     */
    private String deviceTag = "XKXFAN";
    final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private void initViews() {
        // The state object is taken from AppContext rather than created here, and initViews must
        // run before anything else in this activity reads this field.
        bluetoothState = AppContext.getInstance().bluetoothState;

        // 初始化控件
        returnBtn = findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(this);

        connectDeviceView = findViewById(R.id.connectdevice);
        connectDeviceView.setOnClickListener(this);

        scanList = findViewById(R.id.scan_list);
        scanningBtn = findViewById(R.id.scanningbtn);           // 搜索中
        scanningBtn.setOnClickListener(this);
        scanBtn = findViewById(R.id.scanbtn);                   // 搜索设备
        scanBtn.setOnClickListener(this);

        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.searchinganim);
        LinearInterpolator lin = new LinearInterpolator();
        scanAnimation.setInterpolator(lin);

        // 设置已连接设别显示，扫描到的设备显示
        layoutManager = new LinearLayoutManager(this); // 创建layoutManager实例
        scanList.setLayoutManager(layoutManager); // 给RecyclerView设置layoutManager
        scanList.setHasFixedSize(true);
        // 给RecyclerView设置分割线
        scanList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.item_divier));

        // 绑定适配器 item的布局文件，list数据源
        deviceAdapter = new BaseRecyclerAdapter(this, R.layout.bt_item_list, bluetoothState.getDevices()) {
            @Override
            public void convert(CommonViewHolder holder, Object item, final int position) {
                final BluetoothDevice device = (BluetoothDevice) item;
                // 显示设备名
                holder.setText(R.id.bt_name_item, device.getName());
                // 点击连接设备
                holder.setOnClickListener(R.id.item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // 如果已经连接上了设备，先断开连接，再建立新的地连接
                        if (bluetoothState.isConnected()) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SearchBTActivity.this);
                            builder.setMessage(getResources().getString(R.string.isdisconnectdevice));
                            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppContext.getInstance().bluetoothService.disconnect();     // 断开连接蓝牙
                                    connectDeviceView.setText(R.string.connecting);
                                    // 延迟1s后连接设备
                                    Message msg = new Message();
                                    msg.arg1 = position;
                                    // The reconnect waits one second so the disconnect can settle;
                                    // connectHandler runs on this same main thread after this
                                    // callback returns, so the device stored by setConnectedDevice
                                    // below is already in place when it connects.
                                    connectHandler.sendMessageDelayed(msg, 1000);

                                    // The channel must be read by position before the channel list
                                    // is cleared a few lines down; with channels [11, 15] and
                                    // position 1, the state's channel becomes 15.
                                    bluetoothState.setChannel(bluetoothState.getChannels().get(position));
                                    bluetoothAdapter.stopLeScan(leScanCallback);
                                    bluetoothState.setConnectedDevice(device);
                                    connectDeviceView.setText(R.string.connecting);
                                    bluetoothState.setDeviceName(device.getName());
                                    bluetoothState.setSelectedIndex(0);
                                    bluetoothState.getDevices().clear();
                                    deviceAdapter.notifyDataSetChanged();
                                    bluetoothState.getChannels().clear();

                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            // With no current link the connection starts at once;
                            // setScanning(false) stops the scan and also resets the scan buttons
                            // and removes queued timeout messages.
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            AppContext.getInstance().bluetoothService.connect(device);
                            bluetoothState.setChannel(bluetoothState.getChannels().get(position));
                            setScanning(false);
                            connectDeviceView.setText(R.string.connecting);
                            bluetoothState.setConnectedDevice(device);
                            bluetoothState.setDeviceName(device.getName());
                            bluetoothState.setSelectedIndex(0);
                            bluetoothState.getDevices().clear();
                            deviceAdapter.notifyDataSetChanged();
                            bluetoothState.getChannels().clear();
                        }
                    }
                });
            }
        };
        // 设置适配器
        scanList.setAdapter(deviceAdapter);
    }

    /**
     * On API 23 and later, BLE scan results need location permission, so when coarse location is
     * not yet granted this asks for it and for external storage read and write, each request using
     * code 0; below API 23 it does nothing.
     */
    public void requestBlePermissions() {
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            int hasPermission = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] {android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                requestPermissions(new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
            }
        }
    }

    // onClick 对应事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Acts only while connected: after confirmation it disconnects, resets the label, and
            // empties the device list, channel list and stored device name so nothing stale
            // remains.
            case R.id.connectdevice:        // 连接设备，断开连接
                if (bluetoothState.isConnected()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SearchBTActivity.this);
                    builder.setMessage(getResources().getString(R.string.isdisconnectdevice));
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppContext.getInstance().bluetoothService.disconnect();     // 断开连接蓝牙
                            connectDeviceView.setText(R.string.connecteddevice);
                            // 清除数据
                            bluetoothState.getDevices().clear();
                            // 更新扫描到的设备
                            deviceAdapter.notifyDataSetChanged();
                            bluetoothState.setDeviceName("");
                            bluetoothState.getChannels().clear();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            // Stops an ongoing scan by hand and swaps the spinning indicator back to the scan
            // button.
            case R.id.scanningbtn:
                scanningBtn.clearAnimation();
                scanBtn.setVisibility(View.VISIBLE);
                scanningBtn.setVisibility(View.GONE);
                setScanning(false);
                break;
            case R.id.scanbtn:
                scanBtn.setVisibility(View.GONE);
                scanningBtn.setVisibility(View.VISIBLE);
                scanningBtn.startAnimation(scanAnimation);
                // Clearing the lists just after the scan starts is still in time: scan results are
                // posted to this UI thread, so none can be handled before this click handler
                // finishes.
                setScanning(true);
                // 扫描时清空数据
                bluetoothState.getDevices().clear();
                bluetoothState.getChannels().clear();
                // 更新扫描到的设备
                deviceAdapter.notifyDataSetChanged();
                break;
            // Goes back by starting MainActivity explicitly and finishing this screen.
            case R.id.return_btn:
                Intent textIntent = new Intent();
                textIntent.setClass(SearchBTActivity.this, MainActivity.class);
                startActivity(textIntent);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.scanbt_activity);

        // initViews must come first because it assigns bluetoothState and connectDeviceView, both
        // used just below.
        initViews();

        // getDefaultAdapter returns null on hardware without Bluetooth; onResume finishes the
        // activity in that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        requestBlePermissions();

        // An empty string is the state's default name, so the label is only replaced when an
        // earlier connection left a device name behind.
        if (bluetoothState.getDeviceName() != null && !bluetoothState.getDeviceName().equals("")) {
            // 显示已连接的设备名称
            connectDeviceView.setText(bluetoothState.getDeviceName());
        }
        // BLE设备连接状态广播接收器
        registerReceiver(gattReceiver, buildGattFilter());
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here, pairing its registration with this
        // activity's lifetime.
        super.onDestroy();
        // 注销广播接收器
        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so if the user declines the system Bluetooth enable prompt
        // (request code 2) it is shown again the next time the activity resumes; a missing adapter
        // closes the screen.
        if (bluetoothAdapter == null) {
            finish();
        } else if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
        }
    }

    // 连接Ble设备需要的handler
    private Handler connectHandler = new Handler() {
        // Handles the delayed reconnect sent from the device-row dialog: it connects to whatever
        // device the state holds as connectedDevice when the message arrives, names the state
        // after it and stops scanning.
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            bluetoothState.setDeviceName(bluetoothState.getConnectedDevice().getName());
            bluetoothState.setSelectedIndex(0);
            bluetoothAdapter.stopLeScan(leScanCallback);
            AppContext.getInstance().bluetoothService.connect(bluetoothState.getConnectedDevice());
            setScanning(false);
        }
    };

    // BLE设备连接状态广播接收器
    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        // Reacts only to the GATT-connected action; the finish call below leads to onDestroy,
        // which unregisters this receiver.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {
                case "com.cyleto.textfan.ble.ACTION_GATT_CONNECTED":  // GATT是否连接服务
                    connectDeviceView.setText(bluetoothState.getDeviceName());
                    // Setting the connected flag is what lets BluetoothState.writeValue send data
                    // afterwards and makes later device taps ask to disconnect first.
                    bluetoothState.setConnected(true);
                    Intent intentIn = new Intent ();
                    intentIn.setClass(SearchBTActivity.this, MainActivity.class);
                    startActivity(intentIn);
                    SearchBTActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    // 记录搜索的设备
    private void onScanResult(final BluetoothDevice device, final byte[] bytes) {
        // Bytes 9 to 14 of the raw scan record are decoded with the platform default charset as
        // the tag, and byte 16 holds the channel, so the record must be at least 17 bytes long.
        String tag = new String(bytes, 9, 6);
        if (tag.equals(deviceTag)) {
            // BluetoothDevice equality compares hardware addresses, so a device that keeps
            // advertising is listed once.
            if (!bluetoothState.getDevices().contains(device)) {
                // Devices without a name are not listed; device and channel are added together so
                // their indexes stay aligned, e.g. a byte 16 of 0x0F gives channel 15, while 0xF0
                // becomes -16 because the byte is signed.
                if (device.getName() != null && device.getName().length() > 0) {
                    bluetoothState.getDevices().add(device);
                    bluetoothState.getChannels().add((int) bytes[16]);
                }
                // 更新扫描到的设备
                deviceAdapter.notifyItemInserted(bluetoothState.getDevices().size());
            }
        }
    }

    // 发现设备回调
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // LE scan callbacks arrive on a binder thread, so each result is handed to the UI thread,
        // where the lists and adapter may be touched.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] bytes) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanResult(device, bytes);
                }
            });
        }
    };

    // 设备搜索timeout后做的事情
    private Handler scanTimeoutHandler = new Handler() {
        // Each message schedules one Runnable 10 seconds later that stops the scan, restores the
        // scan button and shows a centered notice that scanning finished.
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            scanTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    scanBtn.setVisibility(View.VISIBLE);
                    scanningBtn.setVisibility(View.GONE);
                    scanningBtn.clearAnimation();
                    // 搜索10秒钟后提示用户
                    AppContext.getInstance().toastHelper.showResourceText(R.string.scanfinishtips, 100, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
            }, 10000);
        }
    };

    // 设备断开或者是连接, scan设备时调用
    private void setScanning(final boolean scanning) {
        // true starts a scan with its timeout; false stops the scan, puts the scan button back and
        // drops queued timeout messages of type 0.
        if (scanning) {
            // 10秒后停止扫描
            scanTimeoutHandler.sendEmptyMessage(0);
            // 扫描设备
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);

            // 初始化搜网的动画状态
            scanBtn.setVisibility(View.VISIBLE);
            scanningBtn.setVisibility(View.GONE);
            scanningBtn.clearAnimation();

            scanTimeoutHandler.removeMessages(0);
        }
    }

    // GATT连接状态广播过滤器
    private static IntentFilter buildGattFilter() {
        // Only the connected action is subscribed, matching the single case gattReceiver handles.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyleto.textfan.ble.ACTION_GATT_CONNECTED");
        return intentFilter;
    }
}
