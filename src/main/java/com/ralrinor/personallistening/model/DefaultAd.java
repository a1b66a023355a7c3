/*
 * Bean holding one default ad's image identifier, URL, type, cycle duration and last-updated text,
 * all kept as strings. Two getters derive their values instead of returning the field as stored.
 */
package com.ralrinor.personallistening.model;

import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;

public class DefaultAd {

	String ImageID;
	String ImageUrl;
	String Type;
	String AdCycleDuration;
	String LastUpdated;

	public String getImageID() {
		return ImageID;
	}

	public void setImageID(String imageID) {
		ImageID = imageID;
	}

	public String getImageUrl() {
		String imagUrl = "";
		try {
			// Spaces become %20 so the URL can be requested. If ImageUrl is null, the exception is
			// swallowed and an empty string is returned.
			imagUrl = ImageUrl.replace(" ", "%20");
		} catch (Exception e) {
		}
		L.v("ImageUrl:::" + imagUrl);
		return imagUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	/**
	 * Returns the cycle in milliseconds. For example, "15" gives 15000, while "0", null or
	 * non-numeric text keeps AppConstants.DEFAULT_AD_DURATION.
	 */
	public int getAdCycleDuration() {
		int miliSec = AppConstants.DEFAULT_AD_DURATION;
		
		try {
			if(Integer.parseInt(AdCycleDuration) == 0) {
				
			}else {
				miliSec = Integer.parseInt(AdCycleDuration) * 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return miliSec;
	}

	public void setAdCycleDuration(String adCycleDuration) {
		AdCycleDuration = adCycleDuration;
	}

	public String getLastUpdated() {
		return LastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		LastUpdated = lastUpdated;
	}
}
