/*
 * Shared static constants: integer indices for five contact sections, keys for bundle arguments
 * and preferences, and category, screen-name, action and label strings grouped by screen. It also
 * holds payment limits and sizes, a request code, and a SOAP envelope template for submitting
 * feedback. Values are compile-time constants, so changing one changes every use.
 */
package com.obsarix.mobile.utils;

public class Constants {

    /**
     * Contact sections are numbered 0 to 4 in reverse declaration order; code indexing by these
     * relies on that contiguous range.
     */
    public static final int CORRUPTION_HOTLINE = 4;
    public static final int HEARING_AND_SPEECH = 3;
    public static final int HELP_WITH_LANGUAGES = 2;
    public static final int FAULTS_AND_LEAKS = 1;
    public static final int GENERAL_INQUIRIES = 0;

    /**
     * Bundle keys; whoever writes and reads a value must use the same key.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_CURRENT_ITEM = "current_item";
    /**
     * Preferences file name; it differs from PrefUtils' file, so the two stores are separate.
     */
    public static final String PREF_SETTINGS = "com.obsarix.mobile.SETTINGS";

    /**
     * Key within the PREF_SETTINGS file.
     */
    public static final String PREF_KEY_AGREEMENT = "has_agree";


    /**
     * Several category, screen-name and action constants share identical text, such as the three
     * "Pay my bill" values, so comparing by value cannot tell them apart.
     */
    public static final String CATEGORY_MAIN_MENU = "Main menu";
    public static final String ACTION_PAY_MY_BILL = "Pay my bill";

    public static final String CATEGORY_PRIVACY = "Privacy";
    public static final String SCREEN_NAME_PRIVACY = "Privacy";

    public static final String CATEGORY_CONTACT_US = "Contact us";
    public static final String SCREEN_NAME_CONTACTUS = "Contact us";
    public static final String ACTION_BECOME_AQUAVIST = "Become an #aquavist";

    public static final String CATEGORY_SETTINGS = "Settings";
    public static final String SCREEN_NAME_SETTINGS = "Settings";
    public static final String ACTION_PAYMENT_APPROVED = "Payment approved";
    public static final String ACTION_PAYMENT_EMAIL = "Payment email";
    public Constants() {

    }

    public static final String LABEL_ON = "On";
    public static final String LABEL_OFF = "Off";

    public static final String CATEGORY_CHECK_MY_ACCOUNT = "Check my account";
    public static final String SCREEN_NAME_CHECKMYACCOUNT = "Check my account";
    public static final String CATEGORY_PAY_MY_BILL = "Pay my bill";
    public static final String SCREEN_NAME_PAYMYBILL = "Pay my bill";
    public static final String ACTION_LINK = "Link";
    public static final String ACTION_PHONE = "Phone";
    public static final String CATEGORY_FIND_ANSWERS = "Find answers";
    public static final String SCREEN_NAME_FINDANSWERS = "Find answers";
    public static final String ACTION_SEARCH = "Search";
    public static final String VARIABLE_SUCCESSFUL = "Successful";
    public static final String VARIABLE_UNSUCCESSFUL = "Unsuccessful";

    /**
     * Aliases, so each ACTION_ constant holds exactly the same text as its VARIABLE_ counterpart.
     */
    public static final String ACTION_SUCCESSFUL = VARIABLE_SUCCESSFUL;
    public static final String ACTION_UNSUCCESSFUL = VARIABLE_UNSUCCESSFUL;

    public static final String CATEGORY_FEEDBACK = "Feedback";
    public static final String SCREEN_NAME_FEEDBACK = "Feedback";
    public static final String ACTION_SUBMIT = "Submit";
    public static final String LABEL_NULL = "Null";
    public static final String VARIABLE_LOAD = "Load";

    /**
     * Stored as a bare int; the shown code gives no unit.
     */
    public static final int MAX_PAYMENT_AMOUNT = 100000;

    public static final int REQUEST_CODE_CMA_DETAILS = 101;
    /**
     * These reuse the values 0 and 1 that the contact-section constants also use, so they can only
     * be told apart by the context that reads them.
     */
    public static final int PAYMENT_NUMBER = 0;
    public static final int SAVED_PROPERTIES = 1;

    /**
     * A fixed length of 11.
     */
    public static final int PAYMENT_NUMBER_SIZE = 11;

    /**
     * Format template with nine %s specifiers, filled positionally in this order: Timestamp,
     * Rating, Feedback, Name, EmailAddress, ContactNumber, OperatingSystem, DeviceModel,
     * AppVersion. Arguments in any other order land in the wrong elements, and a count other than
     * nine breaks formatting.
     */
    public static final String POST_FEEDBACK = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:r1=\"http://www.utility.example/xsd/esb/entity/customer/datafeed/r1\" xmlns:r001=\"http://www.utility.example/esb/message/r001\"><soapenv:Header/><soapenv:Body><r1:SubmitDataFeedRequest><r001:Header><r001:Action>submitDataFeed</r001:Action><r001:MessageId></r001:MessageId><r001:Timestamp>%s</r001:Timestamp><r001:Source>Acme Utility Customer Mobile App</r001:Source><r001:Type>IN</r001:Type><r001:UserId></r001:UserId></r001:Header><r1:SubmitDataFeedRequestPayload><r1:ProcessKey>InternetSWCForm</r1:ProcessKey><r1:PayloadData><r1:FormName>MobileCustomer</r1:FormName><r1:AttributeList><r1:Attribute><r1:Name>Rating</r1:Name><r1:Value>%s</r1:Value></r1:Attribute><r1:Attribute><r1:Name>Feedback</r1:Name><r1:Value>%s</r1:Value></r1:Attribute><r1:Attribute><r1:Name>Name</r1:Name><r1:Value>%s</r1:Value></r1:Attribute><r1:Attribute><r1:Name>EmailAddress</r1:Name><r1:Value>%s</r1:Value></r1:Attribute><r1:Attribute><r1:Name>ContactNumber</r1:Name><r1:Value>%s</r1:Value></r1:Attribute><r1:Attribute><r1:Name>OperatingSystem</r1:Name><r1:Value>%s</r1:Value></r1:Attribute><r1:Attribute><r1:Name>DeviceModel</r1:Name><r1:Value>%s</r1:Value></r1:Attribute><r1:Attribute><r1:Name>AppVersion</r1:Name><r1:Value>%s</r1:Value></r1:Attribute></r1:AttributeList></r1:PayloadData></r1:SubmitDataFeedRequestPayload></r1:SubmitDataFeedRequest></soapenv:Body></soapenv:Envelope>";
}
