/*
 * Static helpers that turn raw text fields into comparable values. Dates are parsed with one fixed
 * pattern, ages become finite doubles, and sex is mapped to "Male" or "Female". Locations,
 * countries, patient IDs and names are trimmed and upper-cased. Failed parses give null and
 * rejected strings give "", so callers test one sentinel per kind. Patient IDs are checked against
 * matchers built once in the static block. All methods call methods on their argument, so none
 * accepts null.
 */
package com.dr.util;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Conversions {

    /**
     * Only text in this exact layout parses, e.g. "2010/03/15 00:00:00" becomes 2010-03-15 with
     * the time dropped by parseLocalDate, while "2010-03-15" fails and gives null.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
    private static final String[] knownMaleSexStrings = new String[]{"M", "Male"};
    private static final String[] knownFemaleSexStrings = new String[]{"F", "Female"};
    // Placeholder values that do not identify a real patient
    private static final Pattern[] invalidPatientIDPatterns = new Pattern[]{
        Pattern.compile(".*un.+|.+un.*", Pattern.CASE_INSENSITIVE),
        Pattern.compile(".*priv.*", Pattern.CASE_INSENSITIVE),
        Pattern.compile("A\\s{1,3}[A-Z]+", Pattern.CASE_INSENSITIVE),
        Pattern.compile("PATIENT", Pattern.CASE_INSENSITIVE),
        Pattern.compile("NO(?:NE|\\s+I.*)", Pattern.CASE_INSENSITIVE),
        Pattern.compile("N(?:A|/[AI])", Pattern.CASE_INSENSITIVE),
        Pattern.compile("fo?etus", Pattern.CASE_INSENSITIVE),
        Pattern.compile("baby", Pattern.CASE_INSENSITIVE),
        Pattern.compile(".*hid.*", Pattern.CASE_INSENSITIVE),
        Pattern.compile("REDACT.*", Pattern.CASE_INSENSITIVE),
        Pattern.compile("NOT\\s.+", Pattern.CASE_INSENSITIVE),
        Pattern.compile("ANON.*", Pattern.CASE_INSENSITIVE),
        Pattern.compile("(?:X[-.\\s]{1,2}){2,}", Pattern.CASE_INSENSITIVE),
        Pattern.compile("[?\\-'\"0\\s]+", Pattern.CASE_INSENSITIVE)};
    /**
     * One Matcher per pattern, created on empty input and reset to each ID by normalizePatientID.
     * The unordered set iteration does not matter, because a match by any pattern rejects the ID.
     */
    private static Set<Matcher> invalidPatientIDMatchers = new HashSet<Matcher>();
    static {
        for(Pattern invalidPattern: invalidPatientIDPatterns) {
            invalidPatientIDMatchers.add(invalidPattern.matcher(""));
        }
    }

    public static LocalDate convertStringToDate(String dateString) {
        
        if(dateString.isEmpty()) {
            return null;
        }
        try {
            return formatter.parseLocalDate(dateString);
        }
        catch(Exception e) {
            return null;
        }
    }

    public static Double convertStringToAge(String ageString) {

        if(ageString.isEmpty()) {
            return null;
        }
        try {
            // parseDouble accepts "NaN" and "Infinity", hence the check below; "34.5" gives 34.5
            // and "NaN" gives null.
            Double age = Double.parseDouble(ageString);
            if(age.isNaN() || age.isInfinite()) {
                return null;
            }
            return age;
        }
        catch(NumberFormatException nfe) {
            return null;
        }
    }
    
    public static String normalizeSex(String sexString) {
        
        // Matching is exact after trimming but ignores case: "m" gives "Male", "FEMALE" gives
        // "Female", and "U" or "Man" give "".
        sexString = sexString.trim();
        if(sexString.isEmpty()) {
            return "";
        }
        for(String maleString: knownMaleSexStrings) {
            if(sexString.equalsIgnoreCase(maleString)) {
                return "Male";
            }
        }
        for(String femaleString: knownFemaleSexStrings) {
            if(sexString.equalsIgnoreCase(femaleString)) {
                return "Female";
            }
        }
        return "";
    }
    
    public static String normalizeReporterCountry(String reporterCountryString) {
        
        final String input = reporterCountryString.trim().toUpperCase();
        if(input.isEmpty()) {
            return "";
        }
        // Requires at least two letters anywhere in the string: "NY" passes unchanged, while "A1"
        // or "12" give "". The pattern is compiled again on every call.
        final Pattern validLocationPattern = Pattern.compile("[^a-z]*[a-z][^a-z]*[a-z].*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = validLocationPattern.matcher(input);
        if(!matcher.matches()) {
            return "";
        }
        return input;
    }

    public static String normalizeLocation(String locationString) {

        final String input = locationString.trim().toUpperCase();
        if(input.isEmpty()) {
            return "";
        }
        // The same two-letter rule as for reporter countries, e.g. " ohio " gives "OHIO".
        final Pattern validLocationPattern = Pattern.compile("[^a-z]*[a-z][^a-z]*[a-z].*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = validLocationPattern.matcher(input);
        if(!matcher.matches()) {
            return "";
        }
        return input;
    }

    public static String normalizePatientID(String patientIDString) {

        final String input = patientIDString.trim().toUpperCase();
        if(input.isEmpty()) {
            return "";
        }
        // matches() must fit the whole trimmed, upper-cased ID, and any single pattern rejects it:
        // "UNKNOWN" hits the first pattern, "N/A" hits another, and "12345" passes unchanged.
        for(Matcher invalidMatcher: invalidPatientIDMatchers) {
            invalidMatcher.reset(input);
            if(invalidMatcher.matches()) {
                return "";
            }
        }
        return input;
    }

    public static String normalizeName(String nameString) {

        // Upper-cases and then removes every character outside A–Z, including digits, spaces,
        // punctuation and accented letters: "ab-c d1" gives "ABCD".
        final String input = nameString.trim().toUpperCase().replaceAll("[^a-zA-Z]", "");
        if(input.isEmpty()) {
            return "";
        }
        return input;
    }

    public static String normalizeString(String input) {

        // Trims and upper-cases only, without the validity checks of the other normalizers.
        return input.trim().toUpperCase();
    }
}
