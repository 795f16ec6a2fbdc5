package com.orange.phone.license;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Object containing licensing information.
 */
public class License implements Parcelable {

	/**
	 * Name of the component.
	 */
	private String name;

	/**
	 * Copyright information.
	 */
	private String copyright;

	/**
	 * Text of the license.
	 */
	private String licenseText;

	/**
	 * Version of the component.
	 */
	private String version;

	/**
	 * URL to the license text.
	 */
	private String url;

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the licenseText
	 */
	public String getLicenseText() {
		return licenseText;
	}

	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class check means a subclass instance never equals a License.
		if (o == null || License.class != o.getClass()) {
			return false;
		}
		License license = (License) o;
		boolean result;
		// TextUtils.equals treats two nulls as equal, and &= keeps comparing the remaining fields.
		result = TextUtils.equals(this.name, license.getName());
		result &= TextUtils.equals(this.url, license.getUrl());
		result &= TextUtils.equals(this.licenseText, license.getLicenseText());
		result &= TextUtils.equals(this.copyright, license.getCopyright());
		result &= TextUtils.equals(this.version, license.getVersion());
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields equals compares, with null counting as 0, so equal licenses
		// hash alike.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (licenseText != null ? licenseText.hashCode() : 0);
		result = 31 * result + (copyright != null ? copyright.hashCode() : 0);
		result = 31 * result + (version != null ? version.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(licenseText);
		dest.writeString(copyright);
		dest.writeString(version);
	}

	/**
	 * Package-private so LicenseCreator can rebuild instances from a Parcel.
	 */
	License(Parcel in) {
		this.name = in.readString();
		this.url = in.readString();
		this.licenseText = in.readString();
		this.copyright = in.readString();
		this.version = in.readString();
	}

	/**
	 * Android finds this field by the name CREATOR when unparcelling a License.
	 */
	public static final Parcelable.Creator CREATOR = new LicenseCreator();

	/**
	 * Each id must name a string resource; Resources.getString throws NotFoundException otherwise.
	 */
	public License(final Resources res, int nameId, int urlId, int licenseTextId, int copyrightId, int versionId) {
		name = res.getString(nameId);
		url = res.getString(urlId);
		licenseText = res.getString(licenseTextId);
		copyright = res.getString(copyrightId);
		version = res.getString(versionId);
	}
}
