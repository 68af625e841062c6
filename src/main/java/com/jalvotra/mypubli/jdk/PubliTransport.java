/*
 * Holds the ad network's getApp reply as Gson fills it: only the exposed fields are read from
 * JSON, and they are read back through getters alone; a missing key leaves the field at null or 0.
 */
package com.jalvotra.mypubli.jdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The ad network's answer to getApp.
 */
public class PubliTransport {
	@Expose
	private String publiNetwork = null;		// bannerNetwork:bannerId:intertitialNetwork:intertitialId
	/**
	 * Gson maps the JSON key "package" onto this field, since package is a reserved word in Java.
	 */
	@Expose
	@SerializedName("package")
	private String packageName = null;
	@Expose
	private int versio = 0;
	@Expose
	private String variables = null;		// name=value lines

	public String getPubliNetwork() { return publiNetwork; }
	public String getPackage() { return packageName; }
	public int getVersio() { return versio; }
	public String getVariables() { return variables; }
}
