/*
 * Holds a district name with its zip code; the empty constructor lets setters fill it in later.
 */
package net.zenviza.android.widget.wheel.model;

/**
 * 区（县）及其邮编
 */
public class District {

	private String name;

	private String zipCode;

	public District() {
	}

	public District(String name, String zipCode) {
		this.name = name;
		this.zipCode = zipCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
