/*
 * Holds app-wide constants and settings: time spans in milliseconds, version strings and base
 * URLs, publisher and app identity fields that start empty or at defaults, a request code for
 * picking a picture, and fixed key names for account, user profile, home screen date and font size
 * values. The non-final statics are plain mutable fields shared by all code in the process.
 */
package com.lorsalix.android.queeryme;

public class Common {

    /**
     * 1000 * 60 * 60 is evaluated in int arithmetic as 3,600,000 and then widened; ONE_DAY is
     * computed in long arithmetic, giving 86,400,000.
     */
    public static final long ONE_HOUR = 1000 * 60 * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;

    public static String LIBRARY_VERSION = "4.0.0.5";
    public static String PACKAGE_NAME = "";
    public static String APPS_VERSION = "228";
    /**
     * XML_VERSION and APPS_URL are computed once when the class initializes, so assigning
     * APPS_VERSION later does not change them.
     */
    public static String XML_VERSION = APPS_VERSION;
    public static String APPS_URL = "https://www.content-host.example/apps/" + APPS_VERSION + "/";
    public static String DISPLAY_IMAGES_URL = "http://www.content-host.example/display/";

    public static int APPLICATION_ID = 0;
    public static String APPLICATION = "Application";
    public static String PUBLISHER = "";
    public static String PUBLISHER_URL = "";
    public static String GOOGLE_PROJECT_ID = "";
    public static String ACCENT_COLOR_HEX = "#a00";

    public static final int SELECT_PICTURE = 1;

    public static final String ACCOUNT = "EdgeAccountLogin";
    public static final String USERID = "EdgeAccountUserId";
    public static final String USERHANDLE = "userhandle";
    public static final String USERFNAME = "userfirstname";
    public static final String USERLNAME = "userlastname";
    public static final String USER_SEX = "user_sex";
    public static final String USER_SEXUALITY = "user_sexuality";
    public static final String USER_ETHNICITY = "user_ethnicity";
    public static final String USER_AGE = "user_age";
    public static final String USER_MARRIAGE_STATUS = "user_marriage_status";
    public static final String USER_CITY = "user_city";
    public static final String USER_REGION = "user_region";
    public static final String USER_INCOME = "user_income";
    public static final String USER_EDUCATION = "user_education";
    public static final String USER_ADDRESS1 = "user_address1";
    public static final String USER_ADDRESS2 = "user_address2";
    public static final String USER_POSTAL_CODE = "user_postal_code";
    public static final String USER_BETA = "user_beta";

    public static final String PORTRAIT_HOME_DATE = "portrait_home_date";
    public static final String LANDSCAPE_HOME_DATE = "landscape_home_date";

    public static final String FONT_SIZE = "font_size";
}
