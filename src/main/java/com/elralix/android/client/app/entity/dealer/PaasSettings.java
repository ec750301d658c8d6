/*
 * Plain holder for a dealer's service configuration: branding and theme, legal links, currency and
 * domain, a registration switch, map and geocoding choices, and demo credentials. It has no
 * behaviour beyond toString.
 */
package com.elralix.android.client.app.entity.dealer;

import com.elralix.android.client.app.entity.gis.GeocoderType;
import com.elralix.android.client.app.entity.user.GisPackage;

import java.util.List;

/**
 * allowRegistration and elralixLabel are primitives, so they default to false when unset. geocoders
 * has no initializer and stays null until assigned.
 */
public class PaasSettings {

	public String currency;
	public String domain;
	public String serviceTitle;
	public String privacyPolicyLink;
	public String tos;
	public boolean allowRegistration;
	public GisPackage gisPackage;
	public List<GeocoderType> geocoders;
	public String appColorTheme;
	public String appLogo;
	public String logo;
	public PaasMapSettings defaultMap;
	public boolean elralixLabel;
	public String demoLogin;
	public String demoPassword;

	/**
	 * Prints all fifteen fields, starting with serviceTitle rather than following declaration
	 * order. Null references appear as the text null.
	 */
	@Override
	public String toString() {
		return "PaasSettings{" +
				"serviceTitle='" + serviceTitle + '\'' +
				", currency='" + currency + '\'' +
				", domain='" + domain + '\'' +
				", privacyPolicyLink='" + privacyPolicyLink + '\'' +
				", tos='" + tos + '\'' +
				", demoLogin='" + demoLogin + '\'' +
				", demoPassword='" + demoPassword + '\'' +
				", allowRegistration=" + allowRegistration +
				", gisPackage=" + gisPackage +
				", geocoders=" + geocoders +
				", appColorTheme='" + appColorTheme + '\'' +
				", appLogo='" + appLogo + '\'' +
				", logo='" + logo + '\'' +
				", defaultMap=" + defaultMap +
				", elralixLabel=" + elralixLabel +
				'}';
	}

}
