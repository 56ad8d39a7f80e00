package com.sollavio.macvendor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service that scans Wi-Fi and sends each scan's results to AppMain
 */
public class NetService extends Service {

	private WifiManager mWifiManager;
	
	// Sends the new results whenever the system has finished a scan
	private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendResults();
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// AppMain registers its receiver before starting the service, so the latest results
		// reach it straight away; a new scan follows.
		sendResults();
		mWifiManager.startScan();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mScanReceiver);
		super.onDestroy();
	}
	
	/*
	 * Broadcasts the latest scan results as the parcelable NetsInfo
	 */
	private void sendResults() {
		List<NetInfo> networks = new ArrayList<NetInfo>();
		for (ScanResult result : mWifiManager.getScanResults()) {
			networks.add(new NetInfo(result));
		}
		Intent intent = new Intent(AppConstants.INTENT_FILTER);
		intent.putExtra(AppConstants.NETS_INFO, new NetsInfo(networks));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
