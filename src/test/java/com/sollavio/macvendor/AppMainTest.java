/*
 * Drives AppMain under Robolectric with scans built from text lines and checks what it shows: the
 * no-data message, both table layouts, row striping, rebuilding after a later scan, rotation, tap
 * dialogs, security labels, channels and vendor text. Each test starts from a freshly set-up
 * activity, and the PhoneStart helpers feed results through NetService and read the screen back as
 * text.
 */
package com.sollavio.macvendor;

import static com.sollavio.macvendor.PhoneStart.block;
import static com.sollavio.macvendor.PhoneStart.network;
import static com.sollavio.macvendor.PhoneStart.scan;
import static com.sollavio.macvendor.PhoneStart.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {

	/**
	 * Lines in PhoneStart.network's format SSID,BSSID,capabilities,level,frequency: HOME is WPA2
	 * at 2437 MHz and CAFE is open at 5180 MHz.
	 */
	private static final String HOME = "HomeNet,00:22:72:4a:10:01,[WPA2-PSK-CCMP][ESS],-41,2437";
	private static final String CAFE = "Cafe,74:1a:e0:2b:33:02,[ESS],-67,5180";
	
	private ActivityController<AppMain> controller;
	
	@Before
	public void openApp() {
		controller = Robolectric.buildActivity(AppMain.class).setup();
	}
	
	private static List<ScanResult> networks(String... lines) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String line : lines) {
			results.add(network(line));
		}
		return results;
	}
	
	// Message of the dialog shown by a tap on table row `row`
	private String tap(int row) {
		((ViewGroup) block(controller.get()).getChildAt(0)).getChildAt(row).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
	
	@Test
	public void opensWithNoDataMessageAndStartsNetService() {
		assertEquals(Arrays.asList("No Wi-Fi networks found yet"), screen(controller.get()));
		assertEquals(NetService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
	
	@Test
	public void scanShowsStripedPortraitTable() {
		scan(networks(HOME, CAFE));
		// Rows follow scan order, and the channel comes from FrequencyToChannel: (2437 - 2407) / 5
		// = 6 and (5180 - 5000) / 5 = 36.
		assertEquals(Arrays.asList("SSID | CH | RX | SEC", "HomeNet | 6 | -41 | WPA2", "Cafe | 36 | -67 | OPEN"),
				screen(controller.get()));
		ViewGroup table = (ViewGroup) block(controller.get()).getChildAt(0);
		// Data rows alternate their backgrounds: the first row is transparent and the second takes
		// the tint.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) table.getChildAt(1).getBackground()).getColor());
		assertEquals(Color.parseColor("#20000000"), ((ColorDrawable) table.getChildAt(2).getBackground()).getColor());
	}
	
	@Test
	public void finishedScanRebuildsTable() {
		scan(networks(HOME));
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The service built by the earlier scan stays registered for finished-scan broadcasts, so
		// startScan is expected to make it send CAFE. Idling the main looper delivers that
		// broadcast, and the table is replaced rather than extended.
		shadowOf(wifiManager).setScanResults(networks(CAFE));
		wifiManager.startScan();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("SSID | CH | RX | SEC", "Cafe | 36 | -67 | OPEN"), screen(controller.get()));
	}
	
	@Test
	public void emptyScanShowsNoDataMessage() {
		scan(networks());
		assertEquals(Arrays.asList("No Wi-Fi networks found yet"), screen(controller.get()));
	}
	
	@Test
	@Config(qualifiers = "land")
	public void landscapeAddsBssidAndFrequency() {
		scan(networks(HOME));
		// Landscape adds the BSSID in upper case and the frequency in GHz, so 2437 reads 2.437
		// GHz.
		assertEquals(Arrays.asList("SSID | BSSID | CH | RX | SEC | FREQ",
				"HomeNet | 00:22:72:4A:10:01 | 6 | -41 | WPA2 | 2.437 GHz"), screen(controller.get()));
	}
	
	@Test
	public void rotationKeepsResults() {
		scan(networks(HOME));
		RuntimeEnvironment.setQualifiers("+land");
		AppMain old = controller.get();
		// The new activity should show the earlier results in the landscape layout without a new
		// scan.
		controller.configurationChange();
		assertEquals("HomeNet | 00:22:72:4A:10:01 | 6 | -41 | WPA2 | 2.437 GHz", screen(controller.get()).get(1));
		scan(networks(CAFE));
		// The replaced instance should no longer update, so a later CAFE scan leaves its portrait
		// row as it was.
		assertEquals("HomeNet | 6 | -41 | WPA2", screen(old).get(1));
	}
	
	@Test
	public void tapShowsVendorOfBssid() {
		scan(networks(HOME));
		String message = tap(1);
		// The title joins the SSID with the upper-case BSSID; the message gives the vendor name
		// and address, separated by a blank line.
		assertEquals("HomeNet (00:22:72:4A:10:01)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("American Micro-Fuel Device Corp.\n\n2181 Buchanan Loop Ferndale WA US 98248", message.trim());
	}
	
	@Test
	public void registrationAuthorityBlocksTakeLongerPrefixes() {
		scan(networks(CAFE, "Office,70:b3:d5:f2:f0:03,[ESS],-58,2412", "Printer,02:00:00:5e:00:05,[ESS],-72,2412"));
		assertTrue(tap(1).trim().startsWith("NURA HOLDINGS PTY LTD\n\n"));
		assertTrue(tap(2).trim().startsWith("TELEPLATFORMS"));
		// The third BSSID has no vendor, so the message is exactly the no-result text, blank line
		// included.
		assertEquals("Sorry, there is no result for your search.\n\n", tap(3));
	}
	
	@Test
	public void securityColumnOutcomes() {
		scan(networks("A,02:00:00:00:00:01,[WPA2-PSK-CCMP][WPA-PSK-TKIP][ESS],-50,2412",
				"B,02:00:00:00:00:02,[WPA-PSK-TKIP][ESS],-50,2412", "C,02:00:00:00:00:03,[WEP][ESS],-50,2412",
				"D,02:00:00:00:00:04,[ESS],-50,2412", "E,02:00:00:00:00:05,[IBSS],-50,2412"));
		List<String> lines = screen(controller.get());
		// WPA2 wins over WPA when both appear, bare ESS gives OPEN, and IBSS gives UNKNOWN;
		// subList drops the header.
		assertEquals(Arrays.asList("A | 1 | -50 | WPA2", "B | 1 | -50 | WPA", "C | 1 | -50 | WEP",
				"D | 1 | -50 | OPEN", "E | 1 | -50 | UNKNOWN"), lines.subList(1, lines.size()));
	}
	
	@Test
	public void frequencyToChannelBands() {
		assertEquals(1, NetInfo.FrequencyToChannel(2412));
		assertEquals(13, NetInfo.FrequencyToChannel(2472));
		assertEquals(14, NetInfo.FrequencyToChannel(2484));
		assertEquals(36, NetInfo.FrequencyToChannel(5180));
		// (5825 - 5000) / 5 = 165; 2400 lies below the 2.4 GHz range and 5955 above 5885, so both
		// give -1.
		assertEquals(165, NetInfo.FrequencyToChannel(5825));
		assertEquals(-1, NetInfo.FrequencyToChannel(2400));
		assertEquals(-1, NetInfo.FrequencyToChannel(5955));
	}
	
	@Test
	public void formatVendorRules() {
		// A quoted field keeps its comma and loses its quotes, an empty leading field is dropped,
		// and each remaining field ends with a blank line; the no-result text comes back
		// unchanged.
		assertEquals("Acme, Inc\n\nStreet\n\n", controller.get().formatVendor(",\"Acme, Inc\",Street"));
		assertEquals("Acme\n\nUS\n\n", controller.get().formatVendor("Acme,US"));
		String none = "Sorry, there is no result for your search.\n\n";
		assertEquals(none, controller.get().formatVendor(none));
	}
}
