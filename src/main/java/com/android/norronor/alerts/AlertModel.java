/*
 * Holds one municipality alert as Gson builds it from the alert-list response, with each field
 * bound to the JSON key named in its SerializedName annotation. It is Serializable so the list
 * screen can hand a whole model to the detail screen as an Intent extra.
 */
package com.android.norronor.alerts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlertModel implements Serializable 
{
	private static final long serialVersionUID = 5837224017550130276L;
	
	/**
	 * The list screen sorts alerts by calling Integer.parseInt on this value, so it has to be a
	 * decimal integer string or the sort throws NumberFormatException.
	 */
	@SerializedName("alertID")
	private String alertID;
	
	/**
	 * The detail screen loads this full-size image name, while list rows use alertImageThumb
	 * below; both are appended to the same image path prefix.
	 */
	@SerializedName("alertImage")
	private String alertImage;
	
	@SerializedName("alertImageThumb")
	private String alertImageThumb;
	
	@SerializedName("alertTitle")
	private String alertTitle;
	
	@SerializedName("createdDate")
	private String createdDate;
	
	@SerializedName("alertDescription")
	private String alertDescription;
	
	@SerializedName("email")
	private String email;
	
	public String getAlertID() {
		return alertID;
	}
	public void setAlertID(String alertID) {
		this.alertID = alertID;
	}
	public String getAlertImage() {
		return alertImage;
	}
	public void setAlertImage(String alertImage) {
		this.alertImage = alertImage;
	}
	public String getAlertTitle() {
		return alertTitle;
	}
	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAlertDescription() {
		return alertDescription;
	}
	public void setAlertDescription(String alertDescription) {
		this.alertDescription = alertDescription;
	}
	public String getAlertImageThumb() {
		return alertImageThumb;
	}
	public void setAlertImageThumb(String alertImageThumb) {
		this.alertImageThumb = alertImageThumb;
	}
}
