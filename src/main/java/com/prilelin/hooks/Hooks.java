package com.prilelin.hooks;

import com.google.common.io.Files;
import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.CachedVariable;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.exception.InitializationException;
import com.prilelin.exception.UnsupportedPlatformException;
import com.prilelin.exception.UnsupportedPlatformNameException;
import com.prilelin.interactors.AppInteractor;
import com.prilelin.interactors.DriverManager;
import com.prilelin.interactors.MobileAppDriverManager;
import com.prilelin.interactors.MobileAppInteractor;
import com.prilelin.interactors.WebAppInteractor;
import com.prilelin.stepDefinitions.BaseSteps;
import com.prilelin.utils.LicenseVerifier;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.cucumber.java.After;
import io.cucumber.java.AfterAll;
import io.cucumber.java.Before;
import io.cucumber.java.BeforeAll;
import io.cucumber.java.Scenario;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.openqa.selenium.OutputType;

/**
 ** This class is responsible for managing the initialization and termination of hooks before and after test execution. 
 ** It also loads command-line variables and stores them in the cache for later use.
 */
public class Hooks {

	private static final Logger log = Logger.getLogger(Hooks.class);
	private static ICustomHooks _customHooks = null;
	private static AppInteractor<?> appInteractor = null;
	private static DriverManager<?> driverManager = null;
	private static BufferedReader reader = null;

	static {
		List<Class<?>> _implementedHooks = null;
		// An empty package whitelist scans the whole classpath for implementations of
		// ICustomHooks.
		try (ScanResult scanResult = new ClassGraph().whitelistPackages("").scan()) {
			_implementedHooks = scanResult.getClassesImplementing("com.prilelin.hooks.ICustomHooks").loadClasses();
		}

		// More than one implementation aborts class loading. With none, _customHooks stays null,
		// every hook skips its custom work and no driver is created.
		if (_implementedHooks.size() > 1) {
			throw new InitializationException("ICustomHooks class can have only one implementation");
		} else if (_implementedHooks.size() == 1) {
			for (Class<?> _clazz : _implementedHooks) {
				try {
					// The implementation needs an accessible no-argument constructor; any failure
					// here stops initialization.
					_customHooks = (ICustomHooks) _clazz.getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new InitializationException("Unable to initialize, as customHooks instantiation is failing");
				}
			}
		}
	}

	@BeforeAll
	public static void initialize() throws Exception {
		if (_customHooks != null) {
			// Check the license
			log.info("Client licensing status...");
			// The license is checked before anything else; an invalid key ends the JVM with exit
			// status 0 before the cache or driver is set up.
			if (!LicenseVerifier.isLicenseValid(_customHooks.setLicenseKey())) {
				System.exit(0);
			}
			// Populate the ENV, COMMAND_SPECIFIC variables and Platform Info etc. in the
			// cache
			addDataInTheCache();
			// Create driver
			// Instantiate the interactor
			instantiateInteractor();
			//Initialize and get driver
			driverManager = appInteractor.initializeDriver(_customHooks.setUrl(), _customHooks.setDesiredCapabilities());
			// Step classes reach the interactor through this field; it is assigned only after the
			// driver has been initialized.
			BaseSteps.appInteractor = appInteractor;// Assign interactor
			// Call custom initiator
			_customHooks.initialize();
		}
	}

	/*
	 ** Depending on the PlatformName, this method instantiates corresponding interactor
	 */
	private static void instantiateInteractor() {
		// Reads the name stored by addDataInTheCache, so that call must come first. The cast holds
		// because setPlatformName() returns a PlatformName.
		PlatformName _platformName = (PlatformName) CacheManager.getInstance()
				.get(CachedVariable.PLATFORM_NAME.toString());

		if (_platformName == PlatformName.ANDROID || _platformName == PlatformName.IOS) {
			appInteractor = new MobileAppInteractor();
		} else if (_platformName == PlatformName.CHROME || _platformName == PlatformName.SAFARI
				|| _platformName == PlatformName.EDGE || _platformName == PlatformName.FIREFOX) {
			appInteractor = new WebAppInteractor();
		}
	}

	@Before
	public void beforeScenario(Scenario scenario) throws MalformedURLException {
		log.info("Calling @before method");

		if (_customHooks != null) {
			_customHooks.beforeScenario(scenario);
			if (scenario.isFailed()) {
				_customHooks.beforeFailedScenario(scenario);
			} else {
				_customHooks.beforeSuccessScenario(scenario);
			}
		}
	}

	@After
	public void tearDown(Scenario scenario) throws IOException {
		log.info("Initiating the flow after the scenario");
		// Screenshots are taken only for failed or skipped scenarios and only with a mobile driver
		// manager, which stays null without custom hooks.
		if ((scenario.isFailed() || scenario.getStatus().toString().equals("SKIPPED")) && driverManager != null
				&& driverManager instanceof MobileAppDriverManager) {
			AppiumDriver<MobileElement> _driver = (AppiumDriver<MobileElement>) driverManager.getDriver();
			String path = getLatestReportLocation();
			log.info("finalPATH: " + path);
			// Spaces become underscores, so "Login works" is saved as "Login_works.png" under the
			// latest report folder's ExtentReport directory.
			String screenshotName = scenario.getName().replaceAll(" ", "_");
			File sourcePath = _driver.getScreenshotAs(OutputType.FILE);
			File destinationPath = new File(path + "/ExtentReport/" + screenshotName + ".png");
			log.info("sourcePath: " + sourcePath);
			log.info("destinationPath: " + destinationPath);
			// The file is copied into the report folder first, which is created when missing, then
			// read back so the same bytes are attached to the scenario.
			Files.createParentDirs(destinationPath);
			Files.copy(sourcePath, destinationPath);
			byte[] fileContent = FileUtils.readFileToByteArray(destinationPath);
			scenario.attach(fileContent, "image/png", screenshotName);			
		}

		if (_customHooks != null) {
			_customHooks.afterScenario(scenario);
			if (scenario.isFailed()) {
				_customHooks.afterFailedScenario(scenario);
			} else {
				_customHooks.afterSuccessScenario(scenario);
			}
		}
		log.info("Previous Scenario [" + scenario.getName() + "] status: " + (scenario.isFailed() ? "FAILED" : "SUCCESS"));
	}

	@AfterAll
	public static void terminate() {
		log.info("Ending Execution!! Quiting driver finally....");
		// The driver is closed before the custom terminate() runs, so that hook cannot rely on an
		// open session.
		if (appInteractor != null) {
			appInteractor.closeDriver(); // Quit the driver
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				log.error("Error closing input reader: " + e.getMessage());
			}
		}

		if (_customHooks != null) {
			_customHooks.terminate();
		}
	}

	/*
	 ** This will load all environment properties along with its values into Cache
	 */
	private static void addDataInTheCache() {
		log.info("Loading command-line variables in the cache.");

		// Add all ENV variables and COMMAND_SPECIFIC variables in the cache
		Map<String, String> _props = _customHooks.storeEnvironmentProperties();
		// Environment properties go in first; the PLATFORM, PLATFORM_NAME and TODAYS_DATE entries
		// written after them replace any property with the same key.
		for (Map.Entry<String, String> e : _props.entrySet()) {
			CacheManager.getInstance().put(e.getKey(), e.getValue());
		}

		// Platform
		try {
			System.out.print("Platform: " + CachedVariable.PLATFORM.toString());
			// Any exception from setPlatform() is rethrown as UnsupportedPlatformException, which
			// stops initialize().
			CacheManager.getInstance().put(CachedVariable.PLATFORM.toString(), _customHooks.setPlatform());
		} catch (Exception e) {
			throw new UnsupportedPlatformException("Platform passed in setPlatform() method is not supported.");
		}

		// Platform Name
		try {
			CacheManager.getInstance().put(CachedVariable.PLATFORM_NAME.toString(), _customHooks.setPlatformName());
		} catch (Exception e) {
			throw new UnsupportedPlatformNameException(
					"Platform name passed in setPlatformName() method is not supported.");
		}
		
		//To store today's date
		CacheManager.getInstance().put(CachedVariable.TODAYS_DATE.toString(), LocalDateTime.now()
				.format( DateTimeFormatter.ISO_LOCAL_DATE ));
	}
	
	private String getLatestReportLocation() {
        String parentDirectoryPath = "test-output";
        // One-element array so the lambda below can set the result; it stays test-output itself
        // when no subfolder is found.
        String[] path = {new File(parentDirectoryPath).getAbsolutePath()};

        // Picks the subfolder of test-output with the newest last-modified time; a missing
        // test-output has none.
        File[] folders = new File(parentDirectoryPath).listFiles(File::isDirectory);
        Optional<File> latestFolder = Arrays.stream(folders != null ? folders : new File[0])
                .max(Comparator.comparingLong(File::lastModified));
        log.info("latestFolder: " + latestFolder);

        latestFolder.ifPresent(folder -> {
            path[0] = folder.getAbsolutePath() ;
        });

        return path[0];
    }
}
