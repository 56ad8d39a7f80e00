package com.sollavio.macvendor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppMain extends Activity {

	private AdView mAdView_footer; // Admob banner view
	
	// Latest scan results received from the service
	private NetsInfo mNetsInfo;
	
	// Receiver of the service's broadcasts, unregistered in onDestroy
	private MainActivityReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Request no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		// Create broadcast receiver for communication between main activity and background service
        mNetsInfo = null;
        mReceiver = new MainActivityReceiver();
        // Registered before the service is started so results it broadcasts straight away are not
        // missed. Only local broadcasts with this action arrive here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(AppConstants.INTENT_FILTER));
        
        // Start background service
        Intent intent = new Intent(this, NetService.class);
        // Called again on every recreation, such as a rotation. For a service that is already
        // running, Android delivers a new start request instead of creating a second instance.
        startService(intent);
   		
		// Update data after screen rotation fetching previously state saved data
		mNetsInfo = (NetsInfo)getLastNonConfigurationInstance();
										
    	// Defines activity main layout
		setContentView(R.layout.activity_main);
		
    	// Start footer adView		
    	mAdView_footer = this.findViewById(R.id.adView_footer);
 	   	AdRequest adRequest_footer = new AdRequest.Builder().build();
 	   	mAdView_footer.loadAd(adRequest_footer);          
    	        
        // Show current scan results
		try {
			// Must follow setContentView, because plotData looks up views by id. A null mNetsInfo
			// here shows the no-data message.
			plotData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {			
	    // Read back by getLastNonConfigurationInstance in onCreate after rotation, so results
	    // survive until the next broadcast. This is null if no scan has arrived yet.
	    return mNetsInfo; // Return NetsInfo object for preservation across screen rotation
	}
	
	/*
	 * Custom broadcast receiver class
	 */
	public class MainActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {       	
        	// Each broadcast replaces the previous results entirely. LocalBroadcastManager
        	// delivers on the main thread, so the views can be rebuilt here directly.
        	mNetsInfo = intent.getParcelableExtra(AppConstants.NETS_INFO); // Import NetsInfo object from received intent
        	try {
				plotData();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

	/**
	 * Turns a raw vendor line into blank-line separated fields for the dialog. The exact no-result
	 * message is returned unchanged. With quotes, only quote boundaries split, and segments of one
	 * character or less are dropped: ,"Acme, Inc",Street gives "Acme, Inc\n\nStreet\n\n". Without
	 * quotes, every comma splits: "Acme,US" gives "Acme\n\nUS\n\n".
	 */
	public String formatVendor (String vendor) {
		
		if (!vendor.equals("Sorry, there is no result for your search.\n\n")) {
			String result = "";		
			if (vendor.contains("\"")) {
				String[] segments = vendor.split("\"");
				for (int x = 0; x < segments.length; x++) {
					if (segments[x].length() > 1) {
						if (segments[x].startsWith(",")) {
							result = result + segments[x].substring(1, segments[x].length()) + "\n\n";
						}
						else if (segments[x].endsWith(",")) {
							result = result + segments[x].substring(0, segments[x].length()-1) + "\n\n";
						}
						else {
							result = result + segments[x] + "\n\n";
						}
					}
				}		
			}
			else {
				String[] segments = vendor.split(",");
				for (int x = 0; x < segments.length; x++) {
					result = result + segments[x] + "\n\n";
				}		
			}
			vendor = result;
		}		
		return vendor;		
	}

	    
        /**
         * Rebuilds the whole table from mNetsInfo on every call, from onCreate and from each
         * broadcast.
         */
        public void plotData() throws IOException {
    		
    		// Create main layout 
    		LinearLayout scanningResultBlock = findViewById(R.id.scanningResultBlock);
    		// Without this, each rebuild would stack another table under the old ones.
    		scanningResultBlock.removeAllViews(); // Remove all previous layouts
    		
    		// Set wireless background image
        	ScrollView mainScroll = findViewById(R.id.activ_main); 	
    		mainScroll.setBackgroundResource(R.drawable.wifi_abstract);
    		
    		// Check if scan results contain data
    		if (mNetsInfo != null && !mNetsInfo.getNetworks().isEmpty()){
    			// Define layout parameters for table and rows
    			TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
    			android.widget.TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    			
    			// Create table
    			TableLayout resultsTable = new TableLayout(AppMain.this); // Table view
    			resultsTable.setLayoutParams(params1);
    			resultsTable.setStretchAllColumns(true);
    			resultsTable.setShowDividers(TableLayout.SHOW_DIVIDER_BEGINNING | TableLayout.SHOW_DIVIDER_MIDDLE | TableLayout.SHOW_DIVIDER_END);
    			resultsTable.setFadingEdgeLength(20);	
    			resultsTable.setPadding(20, 20, 20, 20);    		
    			
    			// Create header table				
    			TableRow tableRowHeader = new TableRow(AppMain.this); // Table row 
    			tableRowHeader.setBackgroundColor(Color.GRAY); 
    			tableRowHeader.setLayoutParams(params2);

    			// Define header fields: SSID, CH, RX, SEC, BSSID, FREQ	
    			TextView ssid_header = new TextView(AppMain.this); // Display SSID in User Interface
    			ssid_header.setText(getResources().getString(R.string.ssid_text)); // Define text			
    			ssid_header.setHeight(120);
    			ssid_header.setTextSize(16);
    			ssid_header.setTextColor(Color.WHITE);
    			ssid_header.setPadding(13, 13, 0, 0);
    			ssid_header.setTypeface(null, Typeface.BOLD);
    			
    			TextView channel_header = new TextView(AppMain.this); // Display channel in User Interface
    			channel_header.setText(getResources().getString(R.string.ch_text)); // Define text     			
    			channel_header.setTextSize(16);
    			channel_header.setTextColor(Color.WHITE);
    			channel_header.setTypeface(null, Typeface.BOLD);
    			
    			TextView level_header = new TextView(AppMain.this); // Display acknowledged signals level in User Interface
    			level_header.setText(getResources().getString(R.string.rx_text)); // Define text 
    			level_header.setTextSize(16);
    			level_header.setTextColor(Color.WHITE);
    			level_header.setTypeface(null, Typeface.BOLD);
    			
    			TextView bssid_header = new TextView(AppMain.this); // Display BSSID in User Interface
    			bssid_header.setText(getResources().getString(R.string.bssid_text)); // Define text 		
    			bssid_header.setTextSize(16);
    			bssid_header.setTextColor(Color.WHITE);
    			bssid_header.setTypeface(null, Typeface.BOLD);
    			
    			TextView security_header = new TextView(AppMain.this); // Display security in User Interface
    			security_header.setText(getResources().getString(R.string.securityText)); // Define text			
    			security_header.setTextSize(16);
    			security_header.setTextColor(Color.WHITE);
    			security_header.setTypeface(null, Typeface.BOLD);
    			
    			TextView frequency_header = new TextView(AppMain.this); // Display frequency in User Interface
    			frequency_header.setText(getResources().getString(R.string.freq_text)); // Define text 		
    			frequency_header.setTextSize(16);
    			frequency_header.setTextColor(Color.WHITE);
    			frequency_header.setTypeface(null, Typeface.BOLD);

    			// Check orientation to optimize usage of UI
    			int orientation = this.getResources().getConfiguration().orientation;
    			// Header columns must be added in the same order as the row cells below, or the
    			// values appear under the wrong headings. Landscape adds BSSID and frequency
    			// columns.
    			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
        			tableRowHeader.addView(ssid_header); 
        			tableRowHeader.addView(bssid_header); 
        			tableRowHeader.addView(channel_header);   			
        			tableRowHeader.addView(level_header); 
        			tableRowHeader.addView(security_header);
        			tableRowHeader.addView(frequency_header);
    			} else {
    				tableRowHeader.addView(ssid_header);  			
        			tableRowHeader.addView(channel_header);   			
        			tableRowHeader.addView(level_header); 
        			tableRowHeader.addView(security_header);		
    			}	
    			
    			resultsTable.addView(tableRowHeader); // Add table raw into main table 
    			// Counting starts at 1, so the first data row is odd and transparent and the tint
    			// alternates from the second row.
    			int i = 0;
    	    	for(NetInfo each: mNetsInfo.getNetworks()){
    	    		i++;
    				TextView ssid = new TextView(AppMain.this); // Display SSID in User Interface			
    				ssid.setText(each.getSsid()); // Define text 
    				ssid.setHeight(90);
    				ssid.setPadding(13, 13, 0, 0);
    				ssid.setTextSize(16);
    				ssid.setTypeface(null, Typeface.BOLD);
    				
    				TextView channel = new TextView(AppMain.this); // Display channel in User Interface		
    				channel.setText(String.valueOf(NetInfo.FrequencyToChannel(each.getFrequency())));
    				channel.setTextSize(16);
    				channel.setTypeface(null, Typeface.BOLD);
    				
    				TextView level = new TextView(AppMain.this); // Display acknowledged signals level in User Interface			
    				level.setText(String.valueOf(each.getLevel())); // Define text 
    				level.setTextSize(16);
    				level.setTypeface(null, Typeface.BOLD);
    				
    				TextView bssid = new TextView(AppMain.this); // Display BSSID in User Interface		
    				bssid.setText(each.getBssid().toUpperCase()); // Define text 		
    				bssid.setTextSize(16);
    				bssid.setTypeface(null, Typeface.BOLD);
    				
    				TextView security = new TextView(AppMain.this); // Display security in User Interface			
    				// Order matters: "WPA2" also contains "WPA", so it must be tested first. ESS
    				// counts as open only when no cipher marker matched.
    				if(each.getCapabilities().contains("WPA2")){
    					security.setText("WPA2");
    				}
    				else if(each.getCapabilities().contains("WPA")){
    					security.setText("WPA");
    				}
    				else if(each.getCapabilities().contains("WEP")){
    					security.setText("WEP");
    				}
    				else if(each.getCapabilities().contains("ESS")){
    					security.setText("OPEN");
    				}
    				else {
    					security.setText("UNKNOWN");
    				}
    				security.setTextSize(16);
    				security.setTypeface(null, Typeface.BOLD);
    				
    				TextView frequency = new TextView(AppMain.this); // Display frequency in User Interface		
    				// Frequency is divided by 1000 before the GHz label: 2437 shows as "2.437
    				// GHz".
    				frequency.setText(((double)each.getFrequency()/1000) + " GHz"); // Define text 		
    				frequency.setTextSize(16);
    				frequency.setTypeface(null, Typeface.BOLD);
    				
    				// Create table raw			
    				TableRow tableRow = new TableRow(AppMain.this); // Table row for next rows
    				// Alternating translucent and transparent backgrounds give striped rows.
    				if (i%2 == 0)tableRow.setBackgroundColor(Color.parseColor("#20000000")); // Define even cells background color	
    				if (i%2 == 1)tableRow.setBackgroundColor(Color.TRANSPARENT); // Define odd cells background color
    				tableRow.setClickable(true);
    				// Copied to a final local so this row's click listener captures its own BSSID.
    				final String mac = each.getBssid();
    				
	    					tableRow.setLayoutParams(params2);				

	    	    			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	    				level.setText(String.valueOf(each.getLevel()));
	    	    				// Add table raws
		    	    			tableRow.addView(ssid); 
		    	    			tableRow.addView(bssid); 
		    	    			tableRow.addView(channel);   			
		    	    			tableRow.addView(level);  
		    	    			tableRow.addView(security);
		    	    			tableRow.addView(frequency);   	    				
	    	    			} else {
	    	    				// Add table raws
		    	    			tableRow.addView(ssid);   			
		    	    			tableRow.addView(channel);   			
		    	    			tableRow.addView(level);  
		    	    			tableRow.addView(security);	
	    	    			}
	    	    			
	    	    			/*
	    	    			 *  Show the vendor of the clicked network's BSSID
	    	    			 */
	    					tableRow.setOnClickListener(new View.OnClickListener() { 		
	    						public void onClick(View view) {
	    						
	    						// The highlight stays until the table is next rebuilt.
	    						view.setBackgroundColor(Color.parseColor("#60FFD700"));						
	    						String vendor = "";
	    						String vendor7 = "";
	    						
	    			    		try {
	    							// The CSV keys are uppercase hex without separators, so the
	    							// scanned MAC is normalised the same way. For example,
	    							// "00:1a:2b:3c:4d:5e" becomes "001A2B".
	    							String halfmacscan = mac.toUpperCase().replace(":", "").substring(0, 6); 
	    							vendor = MACtoVendor6(halfmacscan); // Match 3 Octets			
	    							// A 6-digit block listed under the registration authority is
	    							// subdivided, so longer 7-digit and then 9-digit prefixes are
	    							// tried. A longer match replaces the authority entry only when
	    							// it is found.
	    							if (vendor.contains("IEEE Registration Authority")){
	    								halfmacscan = mac.toUpperCase().replace(":", "").substring(0, 7);
	    								vendor7 = MACtoVendor7(halfmacscan); // Match first 7 hex digits
										if (!vendor7.equals("")){
											vendor = vendor7;
										}								
	    							}
	    							// Reached only when the 7-digit lookup found nothing.
	    							if (vendor7.equals("") && vendor.contains("IEEE Registration Authority")){
	    								halfmacscan = mac.toUpperCase().replace(":", "").substring(0, 9);
	    								String vendor9 = MACtoVendor9(halfmacscan); // Match first 9 hex digits
										if (!vendor9.equals("")){
											vendor = vendor9;
										}					
	    							}
	    							// The text must match the string formatVendor checks for
	    							// exactly, or it would be split into fields.
	    							if (vendor.equals("")){
	    								vendor = "Sorry, there is no result for your search.\n\n";
	    							}
	    						} catch (IOException e) {
	    							e.printStackTrace();
	    						} 
	    						
	    			            // The title uses the displayed cell text, so the BSSID appears
	    			            // uppercased.
	    			            AlertDialog.Builder dialog = new AlertDialog.Builder(AppMain.this)        		
	    			            	.setTitle(ssid.getText().toString() + " (" + bssid.getText().toString() + ")")
	    			            	.setMessage(formatVendor(vendor))
	    			            	.setIcon(android.R.drawable.ic_menu_info_details);			    						            
	    			            dialog.show();	    						
	    						} 
	    					});			
	    								
    			resultsTable.addView(tableRow); // Add table row into main table 	
	    	}			
				
			scanningResultBlock.addView(resultsTable); // Add main table into main layout							
		} else {
			// Add no data layout
			TextView noData = new TextView(AppMain.this); // Display no data message in User Interface	
			noData.setText(getResources().getString(R.string.wifi_no_data)); // Define text
			noData.setGravity(Gravity.CENTER_HORIZONTAL);
			noData.setPadding(0,400,0,0);
			noData.setPaintFlags(noData.getPaintFlags() |
					   Paint.UNDERLINE_TEXT_FLAG);
			noData.setTextSize(20);
			scanningResultBlock.addView(noData); // Add table layout				
		}
	}
	
	/**
	 * Scans the asset line by line and returns the first match, or "" when none matches. The
	 * caller must pass exactly 6 uppercase hex digits, or no line ever matches.
	 */
	public String MACtoVendor6(String halfmacscan) throws IOException{
		InputStreamReader inputStream = new InputStreamReader(getAssets().open("oui6.csv"));	
		BufferedReader reader = new BufferedReader(inputStream);
		reader.readLine(); // Discard header
		String line;
		String vendor = "";
		String halfmacdatabase;
		while((line = reader.readLine()) != null){
			// The key occupies characters 5 to 10; everything from character 11 on is returned as
			// vendor text.
			halfmacdatabase = line.substring(5, 11);	
			if (halfmacscan.equals(halfmacdatabase)){ // OUI was found
				vendor = line.substring(11, line.length()); // Get vendor
				break;
			}
		}	
		reader.close();
		
		return vendor;
	}
	
	/**
	 * Same lookup as MACtoVendor6 for 7-digit prefixes. The key occupies characters 5 to 11, and
	 * vendor text starts at 12.
	 */
	public String MACtoVendor7(String halfmacscan) throws IOException{
		InputStreamReader inputStream = new InputStreamReader(getAssets().open("oui7.csv"));	
		BufferedReader reader = new BufferedReader(inputStream);
		reader.readLine(); // Discard header
		String line;
		String halfmacdatabase;
		String vendor = "";
		
		while((line = reader.readLine()) != null){
			halfmacdatabase = line.substring(5, 12);	
			if (halfmacscan.equals(halfmacdatabase)){ // OUI was found
				vendor = line.substring(12, line.length()); // Get vendor
				break;
			}
		}	
		reader.close();

		return vendor;
	}
	
	/**
	 * Same lookup for 9-digit prefixes. The key occupies characters 5 to 13, and vendor text
	 * starts at 14.
	 */
	public String MACtoVendor9(String halfmacscan) throws IOException{
		InputStreamReader inputStream = new InputStreamReader(getAssets().open("oui9.csv"));	
		BufferedReader reader = new BufferedReader(inputStream);
		reader.readLine(); // Discard header
		String line;
		String halfmacdatabase;
		String vendor = "";
		
		while((line = reader.readLine()) != null){
			halfmacdatabase = line.substring(5, 14);	
			if (halfmacscan.equals(halfmacdatabase)){ // OUI was found
				vendor = line.substring(14, line.length()); // Get vendor
				break;
			}
		}	
		reader.close();

		return vendor;
	}
}
