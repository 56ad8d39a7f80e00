/*
 * Wraps one scan's NetInfo list as a single Parcelable for an Intent extra; writeToParcel writes
 * it as a typed list, and the private constructor, reached through CREATOR, reads it back.
 */
package com.sollavio.macvendor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks of one scan, sent from NetService to AppMain
 */
public class NetsInfo implements Parcelable {

	private final List<NetInfo> mNetworks;
	
	public NetsInfo(List<NetInfo> networks) {
		mNetworks = networks;
	}
	
	private NetsInfo(Parcel in) {
		mNetworks = new ArrayList<NetInfo>();
		// Reads the elements back through NetInfo.CREATOR, in the order writeTypedList wrote them.
		in.readTypedList(mNetworks, NetInfo.CREATOR);
	}
	
	public List<NetInfo> getNetworks() {
		return mNetworks;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mNetworks);
	}
	
	public static final Parcelable.Creator<NetsInfo> CREATOR = new Parcelable.Creator<NetsInfo>() {
		public NetsInfo createFromParcel(Parcel in) {
			return new NetsInfo(in);
		}

		public NetsInfo[] newArray(int size) {
			return new NetsInfo[size];
		}
	};
}
