/*
 * Runs AppMain on a simulated phone and prints what it shows: the empty screen, the portrait table
 * after a scan read from a file, the landscape table after rotation, and each row's tap dialog.
 * Its static helpers serve AppMainTest too: network builds a ScanResult from a line, scan feeds
 * results through NetService, and block and screen read the views back as text.
 */
package com.sollavio.macvendor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.WifiScanResultBuilder;

/**
 * The start: Robolectric plays the phone for AppMain. Run it with
 * mvn -q test -Dtest=PhoneStart [-Dscan=FILE]; the scan file has one network a line:
 * SSID,BSSID,capabilities,level,frequency (default stubs/scan.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		ActivityController<AppMain> controller = Robolectric.buildActivity(AppMain.class).setup();
		print("Screen", controller.get());
		
		List<ScanResult> results = new ArrayList<ScanResult>();
		// The file comes from the system property scan; blank lines are skipped, and every other
		// line must parse or the run stops.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("scan", "stubs/scan.txt")))) {
			if (!line.trim().isEmpty()) results.add(network(line));
		}
		scan(results);
		print("Portrait", controller.get());
		
		// A rotation is a configuration change: AppMain is made anew
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		List<String> table = print("Landscape", controller.get());
		// Expects one line per network plus the header, or only the no-data message when the file
		// lists none.
		assertEquals(results.isEmpty() ? 1 : results.size() + 1, table.size());
		
		System.out.println("== Taps");
		for (int row = 1; row <= results.size(); row++) {
			((ViewGroup) block(controller.get()).getChildAt(0)).getChildAt(row).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Prints each dialog on one line, as title: message, with each blank line turned into
			// " / ".
			System.out.println(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage().toString().trim().replace("\n\n", " / "));
		}
	}
	
	/**
	 * One network from a line SSID,BSSID,capabilities,level,frequency
	 */
	static ScanResult network(String line) {
		// A plain comma split, so a field that contains a comma shifts the rest, and fewer than
		// five fields throw; the SSID is wrapped in quotes and not trimmed, while the other fields
		// are trimmed.
		String[] fields = line.split(",");
		return new WifiScanResultBuilder().setSsid("\"" + fields[0] + "\"").setBssid(fields[1].trim())
				.setCapabilities(fields[2].trim()).setRssi(Integer.parseInt(fields[3].trim()))
				.setFrequency(Integer.parseInt(fields[4].trim())).build();
	}
	
	/**
	 * Gives the phone these scan results and starts the NetService that AppMain asked for
	 */
	static void scan(List<ScanResult> results) {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		// Builds the service from the intent AppMain started; startCommand makes it send the
		// current results, and idling the main looper delivers them to AppMain.
		Intent intent = shadowOf(application).getNextStartedService();
		Robolectric.buildService(NetService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	static LinearLayout block(Activity activity) {
		return (LinearLayout) activity.findViewById(R.id.scanningResultBlock);
	}
	
	/**
	 * The screen as text: the no-data message, or the table one row a line
	 */
	static List<String> screen(Activity activity) {
		List<String> lines = new ArrayList<String>();
		// A TextView as the first child means the no-data message is showing; otherwise that child
		// is the table.
		if (block(activity).getChildAt(0) instanceof TextView) {
			lines.add(((TextView) block(activity).getChildAt(0)).getText().toString());
			return lines;
		}
		ViewGroup table = (ViewGroup) block(activity).getChildAt(0);
		for (int row = 0; row < table.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) table.getChildAt(row);
			String line = "";
			for (int cell = 0; cell < cells.getChildCount(); cell++) {
				// Cells are joined with " | ", the format of the expected lines in AppMainTest.
				line += (cell == 0 ? "" : " | ") + ((TextView) cells.getChildAt(cell)).getText();
			}
			lines.add(line);
		}
		return lines;
	}
	
	private static List<String> print(String heading, Activity activity) {
		// Returns the printed lines so that start can assert on them.
		System.out.println("== " + heading);
		List<String> lines = screen(activity);
		for (String line : lines) {
			System.out.println(line);
		}
		return lines;
	}
}
