/*
 * Pairs a security question's numeric id with its description text. Each is read and written
 * through a getter and setter, and they default to 0 and null.
 */
package au.com.dalrobex.models;

public class SecurityQuestion {

	private int SecurityQuestionId;
	private String Description;

	public int getSecurityQuestionId() {
		return SecurityQuestionId;
	}

	public void setSecurityQuestionId(int securityQuestionId) {
		this.SecurityQuestionId = securityQuestionId;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}
}
