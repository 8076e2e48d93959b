/*
 * All eight fields are strings with getters only, so the class offers no way to change a user once
 * it is filled. Login and profile replies carry this same shape in their data field.
 */
package com.norronor;

/**
 * A user as the web service returns it at login and in the profile.
 */
public class User {
	private String email;
	private String firstName;
	private String lastName;
	private String password;
	private String roleName;
	private String municipalityID;
	private String municipalityName;
	private String municipalityLogo;

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPassword() {
		return password;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getMunicipalityID() {
		return municipalityID;
	}

	public String getMunicipalityName() {
		return municipalityName;
	}

	public String getMunicipalityLogo() {
		return municipalityLogo;
	}
}
