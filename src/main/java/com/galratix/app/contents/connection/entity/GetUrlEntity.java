/*
 * Gson-mapped reply of a URL-lookup call: ApiResult fields plus a data object holding four
 * strings.
 */
package com.galratix.app.contents.connection.entity;

import com.galratix.app.connection.ApiResult;
import com.google.gson.annotations.SerializedName;

public class GetUrlEntity extends ApiResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {

		private String recommended_viewing_type;
		private String redirect;
		@SerializedName("license_url")
		private String licenseUrl;
		@SerializedName("license_data")
		private String licenseData;

		public String getLicenseData() {
			return licenseData;
		}

		public String getLicenseUrl() {
			return licenseUrl;
		}

		public String getRecommended_viewing_type() {
			return recommended_viewing_type;
		}

		public String getRedirect() {
			return redirect;
		}

		public void setLicenseData(String licenseData) {
			this.licenseData = licenseData;
		}

		public void setLicenseUrl(String licenseUrl) {
			this.licenseUrl = licenseUrl;
		}

		public void setRecommended_viewing_type(String recommended_viewing_type) {
			this.recommended_viewing_type = recommended_viewing_type;
		}

		public void setRedirect(String redirect) {
			this.redirect = redirect;
		}
	}
}
