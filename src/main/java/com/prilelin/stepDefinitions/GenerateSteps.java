/*
 * Creates random test values from a small set of recognised pattern fragments and caches them
 * under a name. generateRandomString reads a length from the last {n} in the pattern. It then
 * picks a generator by substring checks in a fixed order, so the first matching fragment wins.
 */
package com.prilelin.stepDefinitions;

import io.cucumber.java.en.And;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import org.apache.log4j.Logger;

public class GenerateSteps extends BaseSteps {

    private static final Random RANDOM = new Random();
    private static final Logger log = Logger.getLogger(GenerateSteps.class);
    @And("^generate \"([^\"]*)\" and save it as \"([^\"]*)\"$")
    public void generateRandomValueWithRegex(String regex, String variable) {
        String randomValue = generateRandomString(regex);
        log.info("Random string generated : " + randomValue);
        cacheManager.put(variable, randomValue);
    }

    private String generateRandomString(String regex) {
        // Example: "[a-z0-9]{8}" gives length 8. Without braces the length is random from 0 to 9,
        // so an empty value is possible.
        int startIndex = regex.lastIndexOf('{');
        int endIndex = regex.indexOf('}', startIndex + 1);

        try {
            int length = (startIndex != -1 && endIndex != -1 && endIndex > startIndex)
                    ? Integer.parseInt(regex.substring(startIndex + 1, endIndex))
                    : RANDOM.nextInt(10);


            // The date patterns are checked before "\d" because they contain it. Their last brace
            // is "{2}", so the plain date pattern yields today plus two days: here the length acts
            // as a day offset, not a size.
            if (regex.contains("\\d{4}-\\d{2}-\\d{2}")) {
                return generateDateAfterDays(length, "yyyy-MM-dd");
            } else if (regex.contains("\\d{4}/\\d{2}/\\d{2}")) {
                return generateDateAfterDays(length, "yyyy/MM/dd");
            } else if (regex.contains("[a-zA-Z0-9]") || regex.contains("[A-Z0-9]") || regex.contains("[a-z0-9]")) {
                String value = generateAlphanumericStringWithLength(length);
                return regex.contains("[a-z0-9]") ? value.toLowerCase() : value;
            } else if (regex.contains("\\d")) {
                return generateNumericString(length);
            } else if (regex.contains("[a-zA-Z]") || regex.contains("[a-z]") || regex.contains("[A-Z]")) {
                String value = generateAlphabeticString(length);
                // A mixed "[a-zA-Z]" stays lowercase; only a pattern containing "[A-Z]" is turned
                // to upper case.
                return regex.contains("[A-Z]") ? value.toUpperCase() : value;
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        throw new IllegalArgumentException("Pattern not supported");
    }

    private String generateAlphanumericStringWithLength(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The 36 values cover 0–9 and A–Z. For example, 10 gives ':', and adding 7 turns it
            // into 'A'. The output is uppercase; the caller lowers it for "[a-z0-9]".
            char c = (char) (RANDOM.nextInt(36) + '0');
            // Skip the punctuation between '9' and 'A'
            if (c > '9') c += 7;
            sb.append(c);
        }
        return sb.toString();
    }

    private String generateNumericString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Digits are drawn independently, so a leading zero is possible.
            sb.append(RANDOM.nextInt(10));
        }

        return sb.toString();
    }

    private String generateDateAfterDays(int daysToAdd, String datePattern) {
        // The current date comes from the system default time zone.
        LocalDate currentDate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(datePattern);
        LocalDate resultDate = currentDate.plusDays(daysToAdd);
        return resultDate.format(formatter);
    }

    private String generateAlphabeticString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The output is lowercase; the caller raises it for "[A-Z]".
            char c = (char) (RANDOM.nextInt(26) + 'a');
            sb.append(c);
        }
        return sb.toString();
    }

}
