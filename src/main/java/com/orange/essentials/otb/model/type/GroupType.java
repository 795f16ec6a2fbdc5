/*
 * c_2 has built-in texts only for CONTACTS, PHONE, BILLING, ADVERTISE and SOCIAL_INFO.
 */
package com.orange.essentials.otb.model.type;

/**
 * Kind of data or behaviour a trust badge element tells about.
 */
public enum GroupType {
    LOCATION,
    STORAGE,
    CONTACTS,
    IMPROVEMENT_PROGRAM,
    OTHER,
    BILLING,
    ADVERTISE,
    SOCIAL_INFO,
    SMS,
    PHONE
}
