package com.prilelin.hooks;

import com.prilelin.enumerator.Platform;
import com.prilelin.enumerator.PlatformName;

import io.cucumber.java.Scenario;

import java.util.Map;

/**
 ** This interface defines methods for custom hooks implementation, such as initialization,
 ** and termination for both web and mobile app setup.
 *  
 */
public interface ICustomHooks {
	
	/**
	 * Called during the initialization process of the web or mobile setup, allowing
	 * any additional custom setup to be performed.
	 */
	void initialize();

	/**
	 * Called before a test scenario, providing a chance to set up
	 * anything necessary.
	 * 
	 * @param scenario
	 */
	void beforeScenario(Scenario scenario);

	/**
	 * Called before a successful test scenario, allowing for any
	 * necessary setup.
	 * 
	 * @param scenario
	 */
	void beforeSuccessScenario(Scenario scenario);

	/**
	 * Called before a failed test scenario, allowing for any necessary
	 * setup.
	 * 
	 * @param scenario
	 */
	void beforeFailedScenario(Scenario scenario);

	/**
	 * Called after a test scenario, offering the opportunity to clean up
	 * if needed.
	 * 
	 * @param scenario
	 */
	void afterScenario(Scenario scenario);

	/**
	 * Called after a successful test scenario, permitting any necessary
	 * clean-up.
	 * 
	 * @param scenario
	 */
	void afterSuccessScenario(Scenario scenario);

	/**
	 * Called after a failed test scenario, allowing any required clean-up
	 * actions.
	 * 
	 * @param scenario
	 */
	void afterFailedScenario(Scenario scenario);

	/**
	 * Called during the termination phase of the web or mobile setup, enabling any
	 * final clean-up tasks.
	 */
	void terminate();


	/**
	 * Retrieves the URL of the mobile application or the web page being tested.
	 * 
	 * @return The URL associated with the mobile app or web page.
	 */
	String setUrl();

	/**
	 * Retrieves the desired capabilities for an automation session. Desired
	 * capabilities are a collection of key-value pairs that describe the
	 * requirements and preferences for the automation session.
	 * 
	 * @return A Map<String, Object> containing the desired capabilities for the
	 *         automation session.
	 */
	Map<String, Object> setDesiredCapabilities();

	/**
	 * Provides additional properties from an environment properties file, supplying
	 * supplements to the properties already present in the cache.
	 * 
	 * @return A map containing additional properties from the environment
	 *         properties file.
	 */
	Map<String, String> storeEnvironmentProperties();

	/**
	 * Set the type of platform associated with the application.
	 *
	 * @return A Platform object that defines the platform type.
	 */
	Platform setPlatform();

	/**
	 * Retrieves the name of the platform that the test has been written for. For
	 * example, it could be "IOS", "Android", "Chrome", "Edge", "Firefox", "Safari",
	 * etc.
	 * 
	 * @return The name of the platform that the test has been designed for. It can
	 *         be one of the values such as "IOS", "Android", "Chrome", "Edge",
	 *         "Firefox", "Safari", etc.
	 */
	PlatformName setPlatformName();

	/**
	 * Returns the license key that is used in validation step during the hooks.
	 */
	String setLicenseKey();
}
