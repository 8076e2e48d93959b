/*
 * Builds every server endpoint string from one base value when constructed, and exposes each
 * through a getter. Service operations append an operation name to HOST, which adds the service
 * path to the base. Image paths and the FAQ page attach directly to the base. Field initializers
 * run top to bottom, so BASE and HOST must stay declared above the fields that use them. The
 * property is read per instance, so a WebService created after it changes picks up the new value.
 */
package com.android.norronor.util;

public class WebService {

	// The server's address; the system property points the app at another server.
	private String BASE = System.getProperty("webservice.base", "http://www.reportsportal.example/");
	/**
	 * Pieces are joined with no separator added, so a property value must end with a slash. With
	 * base "x" and no slash, the service path would run straight on as "xWCFServices".
	 */
	private String HOST = BASE + "WCFServices/UserRegistration.svc/";
	private String categoryImagePath = BASE + "Images/category/Android/";
	private String subCategoryImagePath = BASE + "Images/subcategory/Android/";
	/**
	 * Equal to the base itself, so callers append the image's relative path to it.
	 */
	private String complaintImagePath = BASE;
	/**
	 * Every operation endpoint is HOST plus the operation name. For example, this one is the base,
	 * then the service path, then "getStatesList".
	 */
	private String stateList = HOST+"getStatesList";
	private String cityList = HOST+"getCitiesList";
	private String webServiceRegistration = HOST+"CitizenRegistration";
	private String webServiceLogin = HOST+"CitizenLogin"; 
	private String webServiceFBLogin = HOST+"FacebookLogin"; 
	private String webServiceAlertList = HOST+"getAlertList"; 	 
	
	private String webServiceGetUserInfo = HOST+"getStaffInfo"; 
	private String webServiceUpdateUserAccount = HOST+"updateAccount";
	private String webServiceCategory = HOST+"getCategoryList";
	private String webServiceSubCategory = HOST+"getSubCategoryList";
	private String webServiceComplaintRegistration = HOST+"ComplaintRegistration"; 
	private String webServiceGetComplintByID = HOST+"getComplaintByID";
	private String webServiceSegnalazioni = HOST+"getComplaintListCitizen";
	private String webServiceMyTask = HOST+"getComplaintListStaff";
	private String webServiceForAllComplaints = HOST+"getComplaintsListByAllCitizen";
	private String webServiceGetComplaintStatusList = HOST+"getComplaintStatusList";
	private String webServiceUpdateComplaintStatus = HOST+"UpdateComplaintStatus";
	private String webServiceUpdateDeviceID = HOST+"UpdateDeviceID";
	private String webServiceDeleteDeviceID = HOST+"DeleteDeviceID";
	private String webServiceForgotPassword = HOST+"ForgotPassword";
	private String webServiceCheckComplaintAddress = HOST+"CheckComplaintAddress";
	/**
	 * A page directly under the base, not an operation under HOST.
	 */
	private String webServiceFAQ = BASE + "Mobile/FAQ.aspx";
	
	
	/**
	 * Each getter returns a string fixed at construction, and nothing in the class reassigns these
	 * fields.
	 */
	public String getWebServiceCheckComplaintAddress() {
		return webServiceCheckComplaintAddress;
	}
	public String getWebServiceRegistration() {
		return webServiceRegistration;
	}
	public String getWebServiceForgotPassword() {
		return webServiceForgotPassword;
	}
	public String getWebServiceLogin() {
		return webServiceLogin;
	}
	public String getWebServiceFBLogin() {
		return webServiceFBLogin;
	}
	public String getWebServiceCategory() {
		return webServiceCategory;
	}
	public String getWebServiceSubCategory() {
		return webServiceSubCategory;
	}
	public String getCategoryImagePath() {
		return categoryImagePath;
	}
	public String getSubCategoryImagePath() {
		return subCategoryImagePath;
	}
	public String getWebServiceComplaintRegistration() {
		return webServiceComplaintRegistration;
	}
	public String getWebServiceGetUserInfo() {
		return webServiceGetUserInfo;
	}
	public String getWebServiceUpdateUserAccount() {
		return webServiceUpdateUserAccount;
	}
	public String getWebServiceSegnalazioni() {
		return webServiceSegnalazioni;
	}
	public String getWebServiceMyTask() {
		return webServiceMyTask;
	}
	public String getWebServiceGetComplintByID() {
		return webServiceGetComplintByID;
	}
	public String getComplaintImagePath() {
		return complaintImagePath;
	}
	public String getWebServiceFAQ() {
		return webServiceFAQ;
	}
	public String getWebServiceGetComplaintStatusList() {
		return webServiceGetComplaintStatusList;
	}
	public String getWebServiceUpdateComplaintStatus() {
		return webServiceUpdateComplaintStatus;
	}
	public String getWebServiceUpdateDeviceID() {
		return webServiceUpdateDeviceID;
	}
	public String getStateList() {
		return stateList;
	}
	public String getCityList() {
		return cityList;
	}
	public String getWebServiceAlertList() {
		return webServiceAlertList;
	}
	public String getWebServiceForAllComplaints() {
		return webServiceForAllComplaints;
	}
	public String getWebServiceDeleteDeviceID() {
		return webServiceDeleteDeviceID;
	}
	
}
