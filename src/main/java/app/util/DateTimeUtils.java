/*
 * Static helpers that turn timestamp strings from one SimpleDateFormat pattern into another, map
 * day and month numbers to English names, percent-encode text, rebuild a paging URL on another
 * host, shift a login time into a target time zone, and insert spaces as thousands separators
 * under French locales. Each parser builds its own SimpleDateFormat on every call, so no formatter
 * is shared between calls or threads. Most string-returning methods catch failures, print the
 * stack trace and return an empty string instead of throwing. convertLoginTime depends on
 * windowsToJavaTimeZone to turn a Windows zone name from the response data into a Java zone ID.
 * The only shared state is the constant log tag.
 */
package app.util;

import app.common.Response;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateTimeUtils {


    private static final String logTag = "a";

    /**
     * gets current system timestamp in format "yyyy-MM-dd'T'HH:mm:ss"
     *
     * @return returns the current timestamp
     */
    public static String currentTimestamp() {
        // The pattern has no zone field, so the result is wall-clock time in the JVM default time
        // zone and gives no hint of which zone that was.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return df.format(new Date());
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK value, where SUNDAY is 1 and SATURDAY is 7; any other number,
     * including 0, matches no case and returns an empty string.
     */
    public static String getDayName(int day_of_week) {
        String dayName = "";
        switch (day_of_week) {
            case (Calendar.SUNDAY):
                dayName = "Sunday";
                break;
            case (Calendar.MONDAY):
                dayName = "Monday";
                break;
            case (Calendar.TUESDAY):
                dayName = "Tuesday";
                break;
            case (Calendar.WEDNESDAY):
                dayName = "Wednesday";
                break;
            case (Calendar.THURSDAY):
                dayName = "Thursday";
                break;
            case (Calendar.FRIDAY):
                dayName = "Friday";
                break;
            case (Calendar.SATURDAY):
                dayName = "Saturday";
                break;
        }
        return dayName;
    }

    /**
     * Builds the next page url to be used in paging for calls that return more than the default page count.
     *
     * @param nextObj The JSONObject containing the key "domain" that maps to a string format of the current host name for this server environment.  This is the value used in the next url string
     * @param url     The string url for the API call whose path is reused for the next page.
     * @return The string format of the next page record Url, built from the protocol, the domain and the path of url.
     */
    public static String buildNextPageUrl(JSONObject nextObj, String url) {
        String nxtPageUrl = "";
        try {
            String serverURL = nextObj.getString("domain");
            String protocol_property = nextObj.has("protocol") && nextObj.getString("protocol").length() > 0 ? nextObj.getString("protocol") : "https://";
            String protoToSkip = "//";
            int pos = url.indexOf(protoToSkip);
            int start = pos + protoToSkip.length();
            url = url.substring(start);
            pos = url.indexOf("/");
            String apiURLSegment = url.substring(pos);
            nxtPageUrl = protocol_property + serverURL + apiURLSegment;
            // Decoding runs on the fully built URL, so escapes in the path such as "%20" become
            // literal characters and any "+" becomes a space.
            nxtPageUrl = URLDecoder.decode(nxtPageUrl, "UTF-8");
            Logger.log(logTag, "nxtPageUrl :" + apiURLSegment);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return nxtPageUrl;
    }

    /**
     * Converts a timestamp from ISOformat
     *
     * @param iso8601string String in format "yyyy-MM-dd'T'HH:mm:ssZ"
     * @return String in format "yyyy-MM-dd'T'HH:mm"
     */
    public static String formatToMinutes(String iso8601string) {
        String s = "";
        try {
            // One pattern serves for both parsing and formatting. parse reads from the start of
            // the string and ignores whatever follows the minutes, so seconds and any offset in
            // the input are dropped. The result is the input cut off at the minute, and an
            // unparseable input gives "".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date = dateFormat.parse(iso8601string);
            s = dateFormat.format(date);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return s;
    }


    /**
     * Percent-encodes the bytes of s in charset enc. Control characters, space, bytes 0x7F and
     * above, and the listed punctuation become "%XX" in uppercase hex, and all other bytes are
     * copied. "/", "?", "&" and "=" are left as they are. Example: "a b" gives "a%20b", and "é" in
     * UTF-8 (bytes C3 A9) gives "%C3%A9". It throws UnsupportedEncodingException for an unknown
     * charset.
     */
    public static String urlEncode(String s, String enc)
            throws UnsupportedEncodingException {
        byte[] val = s.getBytes(enc);
        StringBuilder sb = new StringBuilder(val.length);
        for (int i = 0; i < val.length; i++) {
            // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255 before the range
            // test and hex formatting. For example, byte -61 becomes 195 and is written as "%C3".
            int ch = val[i] < 0 ? val[i] + 256 : val[i];
            if (ch <= ' ' || ch >= '\u007F' || ch == '\"' || ch == '%' ||
                    ch == '<' || ch == '>' || ch == ' ' || ch == '[' || ch == '\\' ||
                    ch == ']' || ch == '^' || ch == '`' || ch == '{' || ch == '|' ||
                    ch == '}')
                sb.append(String.format("%%%02X", ch));
            else sb.append((char) ch);
        }
        return sb.toString();
    }


    /**
     * Shifts the login time from the device time zone to the CRM time zone
     * (on premise) or to America/New_York (cloud).
     */
    public static String convertLoginTime(String loginTime, String loginEnvironMent, Response response) {

        System.out.println("loginEnvironMent :" + loginEnvironMent);
        String dateTimeStr = "";
        try {
            // loginTime must carry an RFC 822 offset such as "-0500"; the parsed Date is then an
            // absolute instant, whatever the device zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date dateTime = sdf.parse(loginTime);


            System.out.println(" :::" + dateTime);

            // Calendar.getInstance uses the JVM default zone, so the source zone is the device's
            // default zone, not the offset written in loginTime.
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateTime);

            TimeZone sourceTimeZone = cal.getTimeZone();
            TimeZone destTimeZone = TimeZone.getTimeZone("America/New_York");
            // getOffset includes daylight saving in effect at that instant and is in milliseconds,
            // e.g. -18000000 for UTC-5.
            long sourceTimeZoneOffset = sourceTimeZone.getOffset(dateTime.getTime());
            System.out.println("sourceTimeZone: " + sourceTimeZone);
            System.out.println("source off set is : " + sourceTimeZoneOffset);

            long destTimeZoneOffset;
            // Throws ClassCastException unless the response data is a JSONObject; any failure here
            // is caught below and an empty string is returned.
            JSONObject dataObj = (JSONObject) response.getData();
            System.out.println("CoreConstants.IKeys.KEY_TYPE_OF_LOGIN_ENVIRONMENT :" + dataObj.getString("typeOfLoginEnvironment"));
            // Only this value, compared case-insensitively, selects the on-premise path; any other
            // value keeps the America/New_York zone set above.
            if (dataObj.getString("typeOfLoginEnvironment").equalsIgnoreCase("TYPE_OF_LOGIN_ENVIRONMENT_PREMISE")) {
                // A missing or empty CRMTimeZone gives an offset of 0, i.e. UTC. An unmapped name
                // becomes "", which TimeZone.getTimeZone resolves to GMT, so it also gives 0.
                if (dataObj.has("CRMTimeZone") && !dataObj.getString("CRMTimeZone").isEmpty()) {
                    String destTimeZoneString = windowsToJavaTimeZone(dataObj.getString("CRMTimeZone"));
                    destTimeZone = TimeZone.getTimeZone(destTimeZoneString);
                    destTimeZoneOffset = destTimeZone.getOffset(dateTime.getTime());
                } else {
                    destTimeZoneOffset = 0;
                }
            } else {
                Logger.log(logTag, "in else -> cloud login");
                destTimeZoneOffset = destTimeZone.getOffset(dateTime.getTime());
            }
            System.out.println("destination: " + destTimeZone);

            System.out.println("dest off set is : " + destTimeZoneOffset);

            // Worked example: a device at UTC+1 (3600000) and a New York destination at UTC-5
            // (-18000000) give diff = -21600000 ms. That is -21600 seconds, which moves the
            // wall-clock time six hours earlier.
            long diff = destTimeZoneOffset - sourceTimeZoneOffset;

            System.out.println("diff : " + diff);


            // Calendar.add takes an int, so the millisecond difference is converted to seconds
            // first; any remainder below one second is dropped.
            cal.add(Calendar.SECOND, (int) (diff / 1000));
            System.out.println(cal.getTime());
            // Six "S" letters zero-pad the millisecond count to six digits, so 45 ms prints as
            // "000045". The shifted time is printed with the default zone's offset appended.
            SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", new Locale("en_US_POSIX"));
            dateTimeStr = outputSdf.format(cal.getTime());
            System.out.println("dateTimeStr :" + dateTimeStr);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateTimeStr;
    }

    public static String currentTimestampWithZone() {
        // Same as currentTimestamp but appends the default zone's RFC 822 offset, e.g. "+0530".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return df.format(new Date());
    }

    /**
     * The index is zero-based like Calendar.MONTH, so 0 gives "Jan" and 11 gives "Dec"; 12 or any
     * negative number gives "".
     */
    public static String getMonthName(int month) {
        String[] monthsName = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        if (month >= 0 && month <= 11 ) {
            return monthsName[month];
        } else {
            return "";
        }
    }

    /**
     * Null or empty input returns "" without parsing, and a ParseException also yields "". Output
     * is day/month/two-digit year on a 12-hour clock in the default zone and locale, so 14:05
     * prints as "02:05 PM".
     */
    public static String formatDateTime12h(String timestamp) {

        String formattedDate = "";
        if (timestamp != null && !timestamp.isEmpty()) {
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            try {
                Date date = inputSdf.parse(timestamp);
                SimpleDateFormat outputSdf = new SimpleDateFormat("dd/MM/yy hh:mm a");
                formattedDate = outputSdf.format(date);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return formattedDate;
    }

    /**
     * Same flow as formatDateTime12h, but the month comes first and a comma follows the year.
     */
    public static String formatDateUs(String timestamp) {

        String formattedDate = "";
        if (timestamp != null && !timestamp.isEmpty()) {
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            try {
                Date date = inputSdf.parse(timestamp);
                SimpleDateFormat outputSdf = new SimpleDateFormat("MM/dd/yy, hh:mm a");
                formattedDate = outputSdf.format(date);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return formattedDate;
    }

    public static String formatDayMonthTime(String date) {

        // Unlike the sibling parsers, this input pattern has no offset, so the string is read as
        // local time in the default zone.
        SimpleDateFormat inputFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String formattedDate="";
        if(date!= null && !date.isEmpty()) {
            try {
                Date parsedDate = inputFormat.parse(date);
                formattedDate=new SimpleDateFormat("dd/MM/yy hh:mm a").format(parsedDate);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedDate;
    }

    /**
     * Output is 24-hour time in the default zone, so the input offset shifts the hour:
     * "…T10:00:00+0000" on a UTC+2 device gives "12:00".
     */
    public static String formatTimeOfDay(String date) {

        SimpleDateFormat inputFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String formattedDate="";
        if(date!= null && !date.isEmpty()) {
            try {
                Date parsedDate = inputFormat.parse(date);
                formattedDate=new SimpleDateFormat("HH:mm").format(parsedDate);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedDate;
    }

    /**
     * Applies only when the default locale equals one of these three exactly; Locale.FRENCH is
     * language-only, so for example fr_BE does not match.
     */
    public static String spaceThousandsForFrench(String value) {
        if( (Locale.getDefault().equals(Locale.FRANCE) ||
                Locale.getDefault().equals(Locale.FRENCH) ||
           Locale.getDefault().equals(Locale.CANADA_FRENCH))){

            // The character class also contains "|", so the value must end in a comma, period or
            // pipe followed by one to three digits.
            if(value.matches("^.*[\\,|\\.][0-9]{1,3}$")) {

                // Replaces each comma that follows digits unless one to three digits and the end
                // of the string come after it. Trace: "1,234,567" becomes "1 234,567", keeping the
                // last comma as the decimal separator.
                return value.replaceAll("([0-9]{1,3}),(?![0-9]{1,3}$)", "$1 ");
            }
        }
        return value;
    }

    public static String toIsoFromDisplay(String display) {
        try {
            // Reads the "dd/MM/yy hh:mm a" display form produced by formatDateTime12h, whose AM/PM
            // marker is parsed with the default locale. Seconds come out as 00, and failure
            // returns "".
            SimpleDateFormat input = new SimpleDateFormat("dd/MM/yy hh:mm a");
            java.util.Date d = input.parse(display);
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            return output.format(d);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String windowsToJavaTimeZone(String timeZone) {
        // The map is rebuilt on every call. Lookup is an exact, case-sensitive match on the full
        // name, and an unknown or null name returns "".
        Map<String, String> map = new HashMap<>();

        map.put("AUS Central Standard Time", "Australia/Darwin");
        map.put("Afghanistan Standard Time", "Asia/Kabul");
        map.put("Alaskan Standard Time", "America/Anchorage");
        map.put("Arab Standard Time", "Asia/Riyadh");
        map.put("Arabic Standard Time", "Asia/Baghdad");
        map.put("Argentina Standard Time", "America/Buenos_Aires");
        map.put("Atlantic Standard Time", "America/Halifax");
        map.put("Azerbaijan Standard Time", "Asia/Baku");
        map.put("Azores Standard Time", "Atlantic/Azores");
        map.put("Bahia Standard Time", "America/Bahia");
        map.put("Bangladesh Standard Time", "Asia/Dhaka");
        map.put("Canada Central Standard Time", "America/Regina");
        map.put("Cape Verde Standard Time", "Atlantic/Cape_Verde");
        map.put("Caucasus Standard Time", "Asia/Yerevan");
        map.put("Cen. Australia Standard Time", "Australia/Adelaide");
        map.put("Central America Standard Time", "America/Guatemala");
        map.put("Central Asia Standard Time", "Asia/Almaty");
        map.put("Central Brazilian Standard Time", "America/Cuiaba");
        map.put("Central Europe Standard Time", "Europe/Budapest");
        map.put("Central European Standard Time", "Europe/Warsaw");
        map.put("Central Pacific Standard Time", "Pacific/Guadalcanal");
        map.put("Central Standard Time", "America/Chicago");
        map.put("Central Standard Time (Mexico)", "America/Mexico_City");
        map.put("China Standard Time", "Asia/Shanghai");
        map.put("Dateline Standard Time", "Etc/GMT+12");
        map.put("E. Africa Standard Time", "Africa/Nairobi");
        map.put("E. Australia Standard Time", "Australia/Brisbane");
        map.put("E. Europe Standard Time", "Asia/Nicosia");
        map.put("E. South America Standard Time", "America/Sao_Paulo");
        map.put("Eastern Standard Time", "America/New_York");
        map.put("Egypt Standard Time", "Africa/Cairo");
        map.put("Ekaterinburg Standard Time", "Asia/Yekaterinburg");
        map.put("FLE Standard Time", "Europe/Kiev");
        map.put("Fiji Standard Time", "Pacific/Fiji");
        map.put("GMT Standard Time", "Europe/London");
        map.put("GTB Standard Time", "Europe/Bucharest");
        map.put("Georgian Standard Time", "Asia/Tbilisi");
        map.put("Greenland Standard Time", "America/Godthab");
        map.put("Greenwich Standard Time", "Atlantic/Reykjavik");
        map.put("Hawaiian Standard Time", "Pacific/Honolulu");
        map.put("India Standard Time", "Asia/Calcutta");
        map.put("Iran Standard Time", "Asia/Tehran");
        map.put("Israel Standard Time", "Asia/Jerusalem");
        map.put("Jordan Standard Time", "Asia/Amman");
        map.put("Kaliningrad Standard Time", "Europe/Kaliningrad");
        map.put("Korea Standard Time", "Asia/Seoul");
        map.put("Mauritius Standard Time", "Indian/Mauritius");
        map.put("Middle East Standard Time", "Asia/Beirut");
        map.put("Montevideo Standard Time", "America/Montevideo");
        map.put("Morocco Standard Time", "Africa/Casablanca");
        map.put("Mountain Standard Time", "America/Denver");
        map.put("Mountain Standard Time (Mexico)", "America/Chihuahua");
        map.put("Myanmar Standard Time", "Asia/Rangoon");
        map.put("N. Central Asia Standard Time", "Asia/Novosibirsk");
        map.put("Namibia Standard Time", "Africa/Windhoek");
        map.put("Nepal Standard Time", "Asia/Katmandu");
        map.put("New Zealand Standard Time", "Pacific/Auckland");
        map.put("Newfoundland Standard Time", "America/St_Johns");
        map.put("North Asia East Standard Time", "Asia/Irkutsk");
        map.put("North Asia Standard Time", "Asia/Krasnoyarsk");
        map.put("Pacific SA Standard Time", "America/Santiago");
        map.put("Pacific Standard Time", "America/Los_Angeles");
        map.put("Pacific Standard Time (Mexico)", "America/Santa_Isabel");
        map.put("Pakistan Standard Time", "Asia/Karachi");
        map.put("Paraguay Standard Time", "America/Asuncion");
        map.put("Romance Standard Time", "Europe/Paris");
        map.put("Russian Standard Time", "Europe/Moscow");
        map.put("SA Eastern Standard Time", "America/Cayenne");
        map.put("SA Pacific Standard Time", "America/Bogota");
        map.put("SA Western Standard Time", "America/La_Paz");
        map.put("SE Asia Standard Time", "Asia/Bangkok");
        map.put("Samoa Standard Time", "Pacific/Apia");
        map.put("Singapore Standard Time", "Asia/Singapore");
        map.put("South Africa Standard Time", "Africa/Johannesburg");
        map.put("Sri Lanka Standard Time", "Asia/Colombo");
        map.put("Syria Standard Time", "Asia/Damascus");
        map.put("Taipei Standard Time", "Asia/Taipei");
        map.put("Tasmania Standard Time", "Australia/Hobart");
        map.put("Tokyo Standard Time", "Asia/Tokyo");
        map.put("Tonga Standard Time", "Pacific/Tongatapu");
        map.put("Turkey Standard Time", "Europe/Istanbul");
        map.put("US Eastern Standard Time", "America/Indianapolis");
        map.put("US Mountain Standard Time", "America/Phoenix");
        map.put("UTC", "Etc/GMT");

        // Etc/GMT zone IDs have the sign reversed, so "Etc/GMT-12" is UTC+12 and "Etc/GMT+2" is
        // UTC-2.
        map.put("UTC+12", "Etc/GMT-12");
        map.put("UTC-02", "Etc/GMT+2");
        map.put("UTC-11", "Etc/GMT+11");

        map.put("Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");

        map.put("Venezuela Standard Time", "America/Caracas");
        map.put("Vladivostok Standard Time", "Asia/Vladivostok");
        map.put("W. Australia Standard Time", "Australia/Perth");
        map.put("W. Central Africa Standard Time", "Africa/Lagos");
        map.put("W. Europe Standard Time", "Europe/Berlin");
        map.put("West Asia Standard Time", "Asia/Tashkent");
        map.put("West Pacific Standard Time", "Pacific/Port_Moresby");
        map.put("Yakutsk Standard Time", "Asia/Yakutsk");
        map.put("Arabian Standard Time", "Asia/Dubai");

        if (map.containsKey(timeZone)) {
            return map.get(timeZone);
        }
        return "";
    }

    /**
     * Same test and replacement as spaceThousandsForFrench.
     */
    public static String spaceThousandsForFrenchLocale(String value ){
        if(( Locale.getDefault().equals(Locale.FRANCE) ||
                Locale.getDefault().equals(Locale.FRENCH)||
                Locale.getDefault().equals(Locale.CANADA_FRENCH))){
            if(value.matches("^.*[\\,|\\.][0-9]{1,3}$")) {
                return value.replaceAll("([0-9]{1,3}),(?![0-9]{1,3}$)", "$1 ");
            }
        }
        return value;
    }

    /**
     * Rethrows the checked exception unchecked, since UTF-8 is a charset every Java platform must
     * provide.
     */
    public static String urlEncodeUtf8(String s) {
        try {
            return urlEncode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("Java platforms are required to support UTF-8");
        }
    }
}
