/*
 * Date arithmetic steps that read and write ISO yyyy-MM-dd strings in cacheManager, so the output
 * of one can feed another. None of these steps checks isStepExecutable(), so they run regardless
 * of it.
 */
package com.prilelin.stepDefinitions;

import io.cucumber.java.en.And;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.apache.log4j.Logger;

public class DateManipulationSteps extends BaseSteps{
    private static final Logger log = Logger.getLogger(DateManipulationSteps.class);

    @And("^calculate days between \"([^\"]*)\" and \"([^\"]*)\" and store in \"([^\"]*)\"$")
    public void calculateDateDifference(String startDate, String endDate, String variable) {
        // Here the dates are literal step text, not cache names as in the other two steps.
        LocalDate start = LocalDate.parse(startDate);
        LocalDate end = LocalDate.parse(endDate);
        // between returns a whole long, and Math.floor turns it into a double, so a three-day gap
        // is stored as "3.0". An end before the start gives a negative value such as "-2.0".
        String dateDifference = String.valueOf(Math.floor(ChronoUnit.DAYS.between(start, end)));
        cacheManager.put(variable, dateDifference);
    }

    @And("^save \"([^\"]*)\" as \"([^\"]*)\" in \"([^\"]*)\"$")
    public void getCurrentDateInFormat(String inputDate, String format, String variable){
        // inputDate names a cache entry that must hold an ISO date string, and format is a
        // DateTimeFormatter pattern such as "dd/MM/yyyy".
        LocalDate inDate = LocalDate.parse((String) cacheManager.get(inputDate));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
        String formattedDate = inDate.format(formatter);
        log.info("Formatted date is " + formattedDate);
        cacheManager.put(variable, formattedDate);
    }

    @And("^adjust (\\d+) (day|week|month|year|days|weeks|months|years) (to|from) \"([^\"]*)\" and save as \"([^\"]*)\"$")
    public void addSubDaysToDate(int value, String unit, String op, String inputDate, String variable){
        LocalDate modifiedDate = null;
        // op is "to" for adding and "from" for subtracting. The pattern admits only these and the
        // listed lowercase units, so the default branches are not reached through this step. Month
        // and year changes follow java.time and clamp to the last valid day: the 31st plus one
        // month, landing in a 30-day month, gives the 30th.
        LocalDate initialDate = LocalDate.parse((String) cacheManager.get(inputDate));
        if(op.equalsIgnoreCase("to")){
            log.info("Adding " + value + " " + unit + " to date " +  cacheManager.get(inputDate));
            switch (unit){
                case "day", "days":
                    modifiedDate= initialDate.plusDays(value);
                    break;
                case "week", "weeks":
                    modifiedDate= initialDate.plusWeeks(value);
                    break;
                case "month", "months":
                    modifiedDate= initialDate.plusMonths(value);
                    break;
                case "year", "years":
                    modifiedDate= initialDate.plusYears(value);
                    break;
                default:
                    throw new RuntimeException("incorrect unit to do adjustments");
            }
        }else if(op.equalsIgnoreCase("from")){
            log.info("Subtracting " + value + " " + unit + " from date " +  cacheManager.get(inputDate));
            switch (unit){
                case "day", "days":
                    modifiedDate= initialDate.minusDays(value);
                    break;
                case "week", "weeks":
                    modifiedDate= initialDate.minusWeeks(value);
                    break;
                case "month", "months":
                    modifiedDate= initialDate.minusMonths(value);
                    break;
                case "year", "years":
                    modifiedDate= initialDate.minusYears(value);
                    break;
                default:
                    throw new RuntimeException("incorrect unit to do adjustments");
            }
        }
        assert modifiedDate != null;
        log.info("New date after adjustment is " + modifiedDate);
        // The result is written back in ISO form so these steps can parse it again.
        cacheManager.put(variable, modifiedDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
    }
}
