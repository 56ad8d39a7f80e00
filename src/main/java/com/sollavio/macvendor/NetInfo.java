package com.sollavio.macvendor;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanned Wi-Fi network
 */
public class NetInfo implements Parcelable {

	private final String mSsid; // Network name
	private final String mBssid; // Access point MAC address
	private final String mCapabilities; // Authentication, key management and encryption schemes
	private final int mLevel; // Signal level in dBm
	private final int mFrequency; // Frequency in MHz
	
	public NetInfo(ScanResult result) {
		mSsid = result.SSID;
		mBssid = result.BSSID;
		mCapabilities = result.capabilities;
		mLevel = result.level;
		mFrequency = result.frequency;
	}
	
	private NetInfo(Parcel in) {
		mSsid = in.readString();
		mBssid = in.readString();
		mCapabilities = in.readString();
		mLevel = in.readInt();
		mFrequency = in.readInt();
	}
	
	public String getSsid() {
		return mSsid;
	}
	
	public String getBssid() {
		return mBssid;
	}
	
	public String getCapabilities() {
		return mCapabilities;
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	public int getFrequency() {
		return mFrequency;
	}
	
	/**
	 * Channel of a frequency in MHz: 2412 to 2472 give 1 to 13, 2484 gives 14, the 5 GHz band
	 * (5160 to 5885) gives (frequency - 5000) / 5, so 5180 gives 36. Any other frequency gives -1.
	 */
	public static int FrequencyToChannel(int frequency) {
		if (frequency >= 2412 && frequency <= 2472) {
			return (frequency - 2407) / 5;
		}
		else if (frequency == 2484) {
			return 14;
		}
		else if (frequency >= 5160 && frequency <= 5885) {
			return (frequency - 5000) / 5;
		}
		return -1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSsid);
		dest.writeString(mBssid);
		dest.writeString(mCapabilities);
		dest.writeInt(mLevel);
		dest.writeInt(mFrequency);
	}
	
	public static final Parcelable.Creator<NetInfo> CREATOR = new Parcelable.Creator<NetInfo>() {
		public NetInfo createFromParcel(Parcel in) {
			return new NetInfo(in);
		}

		public NetInfo[] newArray(int size) {
			return new NetInfo[size];
		}
	};
}
