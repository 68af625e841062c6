package com.jalvotra.mypubli.jdk;

/**
 * What the app hands AppParams: it hears AppParams' events and answers its questions.
 */
public interface PubliInterface {
	/**
	 * AppParams passes itself as sender with each event's action and value.
	 */
	void onHandle(AppParams sender, String action, String value);
	boolean needUpgrade();
	boolean newPackage(String packageName);
	boolean promoteApp(String promoteApp);
	boolean upgradeAvailable();
	boolean isInFront();
}
