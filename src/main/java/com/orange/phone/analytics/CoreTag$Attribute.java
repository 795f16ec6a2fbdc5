package com.orange.phone.analytics;

/**
 * TAG attribute available in ANALYTICS cuts
 */
public class CoreTag$Attribute extends Tag$Attribute {
    private static final String TAG_OVERLAY_OP_STATE = "overlay_op_state";
    /**
     * The string keeps a capital C in "Call"; backend reports match on the exact string, so keep
     * the case.
     */
    private static final String TAG_INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = "incoming_Call_blocked_because_number_not_in_the_address_book_toggle_settings_state";
    private static final String TAG_OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = "outgoing_Call_blocked_because_number_not_in_the_address_book_toggle_settings_state";
    private static final String TAG_FLOATING_CALL_BUTTON_STATE = "floating_call_button_toggle_settings_state";
    private static final String TAG_DISPLAY_GROUPS_OF_CONTACTS_STATE = "display_contact_groups_toggle_settings_state";
    private static final String TAG_DISPLAY_SUGGESTED_CALL_STATE = "suggested_calls_toggle_settings_state";


    /**
     * Fields are public and mutable, like those of the activity tags.
     */
    public static Tag$Attribute OVERLAY_OP_STATE = new CoreTag$Attribute(TAG_OVERLAY_OP_STATE);
    public static Tag$Attribute INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = new CoreTag$Attribute(TAG_INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE);
    public static Tag$Attribute OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = new CoreTag$Attribute(TAG_OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE);

    public static Tag$Attribute FLOATING_CALL_BUTTON_STATE = new CoreTag$Attribute(TAG_FLOATING_CALL_BUTTON_STATE);
    public static Tag$Attribute DISPLAY_GROUPS_OF_CONTACTS_STATE = new CoreTag$Attribute(TAG_DISPLAY_GROUPS_OF_CONTACTS_STATE);
    public static Tag$Attribute DISPLAY_SUGGESTED_CALL_STATE = new CoreTag$Attribute(TAG_DISPLAY_SUGGESTED_CALL_STATE);

    /**
     * Private, so new attributes must be added here as declared instances.
     */
    private CoreTag$Attribute(String value) {
        super(value);
    }
}
