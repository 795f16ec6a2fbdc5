package com.orange.phone.reversedirectory;

/**
 * Category of a directory entry; UNKNOWN is returned for any key the directory does not map.
 */
public enum ReverseDirectoryInfo$Type {
    UNKNOWN,
    ADMINISTRATION,
    BANK_INSURANCE,
    CULTURE,
    EDUCATION,
    TELECOMMUNICATION,
    DOCTOR,
    HOME,
    JOB,
    MECHANIC,
    RESTAURANT,
    SPORT_LEISURE,
    HOTEL,
    WELFARE
}
