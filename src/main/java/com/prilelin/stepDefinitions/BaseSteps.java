/*
 * Shared base for the step definition classes. It decides from the condition stack whether a step
 * runs, finds on-screen elements through one static appInteractor, reads Kafka client properties
 * from a YAML resource, and fills numbered placeholders from step tables. The logger, cache and
 * interactor are static, so every subclass instance shares them, while each instance gets its own
 * SoftAssert.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.Platform;
import com.prilelin.exception.UnsupportedPlatformException;
import com.prilelin.interactors.AppInteractor;
import com.prilelin.utils.CommonUtils;
import com.prilelin.utils.Condition;
import com.prilelin.utils.Stack;
import com.prilelin.utils.YAMLReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DataBindingException;

import org.apache.log4j.Logger;
import org.testng.asserts.SoftAssert;
import org.yaml.snakeyaml.Yaml;

public class BaseSteps {
    static final Logger log = Logger.getLogger(BaseSteps.class);
    static CacheManager cacheManager = CacheManager.getInstance();
    /**
     * Must be assigned before any element lookup, since getElement calls it directly.
     */
    public static AppInteractor<?> appInteractor = null;
    protected SoftAssert softAssert = new SoftAssert();

    protected boolean isStepExecutable() {
        // Every condition on the stack must hold, checked from the last list entry back to the
        // first; one false condition skips the step, and an empty stack lets it run.
        if (!Stack.isEmpty()) {
            List<Condition> _lstElements = Stack.peekAll();
            for (int i = _lstElements.size() - 1; i >= 0; i--) {
                if (!CommonUtils.evaluateCondition(_lstElements.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    protected Map<String, String> fetchKafkaProperties(String clientType) {
        Yaml yaml = new Yaml();
        Map<String, String> map = null;
        String fileName = null;

        // Any other client type leaves fileName null; any exception in the block below is printed
        // and the method returns null.
        if (clientType.equalsIgnoreCase("producer")) {
            fileName = "AHB_Producer_Properties.yml";
        }
        if (clientType.equalsIgnoreCase("consumer")) {
            fileName = "AHB_Consumer_Properties.yml";
        }

        try (InputStream inputStream = YAMLReader.class.getClassLoader().getResourceAsStream(fileName)) {

            // Parse the YAML file
            Map<String, Object> yamlData = yaml.load(inputStream);
            // Works on the toString form of the Test_UAT entry rather than on the parsed
            // structure, e.g. a single-map list printed as [{a=1, b=2}] loses two characters per
            // side, leaving a=1, b=2.
            String yamlString = yamlData.get("Test_UAT").toString();
            String data = yamlString.substring(2, yamlString.length() - 2).trim(); // Remove the two enclosing characters on each side
            String[] keyValuePairs = data.split(",\\s*"); // Split by comma followed by optional space
            map = new HashMap<>();
            for (String pair : keyValuePairs) {
                // The limit of 2 keeps later '=' signs in the value, e.g. url=a=b gives key url
                // and value a=b; fragments without '=' are dropped.
                String[] entry = pair.split("=", 2); // Split at the first '=' symbol
                if (entry.length == 2) {
                    String key = entry[0].trim();
                    String value = entry[1].trim();
                    map.put(key, value);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Both platforms make the same call; exact acts as a flag by presence only, so any non-null
     * text, such as the captured " with exact phrase", asks for an exact match.
     */
    protected Object getElement(Platform platform, String elementText, String exact) {

        if (platform == Platform.MOBILE) {
            if (exact != null) {
                return appInteractor
                        .getElementByVisibleText(elementText, true);
            }
            return appInteractor
                    .getElementByVisibleText(elementText, false);
        } else if (platform == Platform.WEB) {
            if (exact != null) {
                return appInteractor.getElementByVisibleText(elementText, true);
            }
            return appInteractor.getElementByVisibleText(elementText, false);
        } else {
            throw new UnsupportedPlatformException("Provide platform is not supported.");
        }
    }

    /**
     * On mobile the tag is passed as null, so only the web lookup narrows by tag.
     */
    protected Object getElement(Platform platform, String elementText, String tag,
                                String clazz, String exact, int index) {

        if (platform == Platform.MOBILE) {
            return appInteractor
                    .getElementByVisibleText(elementText, exact != null, index, null, clazz);
        } else if (platform == Platform.WEB) {

            return appInteractor
                    .getElementByVisibleText(elementText, exact != null, index, tag, clazz);

        } else {
            throw new UnsupportedPlatformException("Provide platform is not supported.");
        }
    }

    /**
     * Replaces $1, $2 and so on with the values in order, e.g. values [42, abc] turn /u/$1/$2 into
     * /u/42/abc. Any $ followed by digits that is left afterwards throws IllegalArgumentException.
     */
    protected String resolveVariables(String input, List<String> values) {
        String result = input;
        for (int i = 0; i < values.size(); i++) {
            String variable = "$" + (i + 1); // Construct the variable (e.g., $1, $2, etc.)
            result = result.replace(variable, values.get(i)); // Replace with corresponding value
        }
        if (result.matches(".*\\$\\d+.*")) { // Check for unresolved variables
            throw new IllegalArgumentException("Unresolved variables in the step: " + result);
        }
        return result;
    }

    /**
     * Keeps only param: and param-var: rows, in the map's iteration order, which decides which
     * value becomes $1. A param: value is used as written; a param-var: value is a cache key whose
     * cached string is used and must exist.
     */
    protected List<String> filterVariables(Map<String, String> params) {
        List<String> _lstParams = new ArrayList<>();
        for (Map.Entry<String, String> _param : params.entrySet()) {
            if (_param.getKey().contains("param:")) {
                _lstParams.add(_param.getValue());
            } else if (_param.getKey().contains("param-var:")) {
                if (CacheManager.getInstance().get(_param.getValue()) == null) {
                    throw new DataBindingException("call api header variable\\'s value is expected in cache."
                            , new RuntimeException());
                }
                _lstParams.add((String) CacheManager.getInstance().get(_param.getValue()));
            }
        }
        return _lstParams;
    }
}
