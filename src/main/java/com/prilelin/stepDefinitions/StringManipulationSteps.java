/*
 * Steps that cut part of a cached string and store the result under a new cache name. Both steps
 * read the source string from cacheManager and fail if it is missing. One step cuts by character
 * positions and the other by the first regex match. Each runs only when isStepExecutable() is
 * true.
 */
package com.prilelin.stepDefinitions;

import io.cucumber.java.en.And;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class StringManipulationSteps extends BaseSteps {

    private static final Logger log = Logger.getLogger(StringManipulationSteps.class);

    /**
     * Positions are digits in the step, so they arrive non-negative; end is exclusive, e.g.
     * "ABCDEFG" with 2 and 5 yields "CDE".
     */
    @And("^extract substring from \"([^\"]*)\" starting at position (\\d+) and ending at position (\\d+) and save it as \"([^\"]*)\"$")
    public void extract_substring_from_source_string(String sourceStringVar, int startPosition, int endPosition,
            String variable) {

        if (isStepExecutable()) {

            String _cacheString;

            try {
                // A non-String value under this name raises a ClassCastException, which is wrapped
                // in the RuntimeException below.
                _cacheString = (String) cacheManager.get(sourceStringVar);
            } catch (Exception e) {
                throw new RuntimeException("Unable to retrieve " + sourceStringVar + " from the cache.", e);
            }

            if (_cacheString == null) {
                throw new IllegalArgumentException("Cached variable '" + sourceStringVar + "' does not exist.");
            }

            // end equal to the length is allowed, and start equal to end yields an empty string;
            // these checks run before substring would throw.
            if (startPosition < 0 || endPosition > _cacheString.length() || startPosition > endPosition) {
                throw new IllegalArgumentException("Invalid positions provided for substring extraction.");
            }

            String extractedSubstring = _cacheString.substring(startPosition, endPosition);

            log.info("Extracted variable : " + extractedSubstring);

            cacheManager.put(variable, extractedSubstring);

        }

    }

    @And("^extract substring from \"([^\"]*)\" using the pattern \"([^\"]*)\" and save it as \"([^\"]*)\"$")
    public void retrieve_substring_from_cached_variable(String variable, String regex, String newVariable) {

        if (isStepExecutable()) {

            String _cacheString;

            try {
                _cacheString = (String) cacheManager.get(variable);
            } catch (Exception e) {
                throw new RuntimeException("Unable to retrieve " + variable + " from the cache.", e);
            }

            if (_cacheString == null) {
                throw new IllegalArgumentException("Cached variable '" + variable + "' does not exist.");
            }

            // A malformed regex throws PatternSyntaxException from compile, which is not caught
            // here and fails the step.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(_cacheString);

            String extractedSubstring = "";

            // find() takes the first match anywhere, e.g. "\\d+" on "Order 123 of 456" saves
            // "123"; no match fails the step and leaves newVariable untouched.
            if (matcher.find()) {
                extractedSubstring = matcher.group(); // Whole text of the first match
            } else {
                throw new IllegalArgumentException("No match found for the regex pattern.");
            }

            log.info("Retrieved variable : " + extractedSubstring);

            cacheManager.put(newVariable, extractedSubstring);

        }

    }

}
