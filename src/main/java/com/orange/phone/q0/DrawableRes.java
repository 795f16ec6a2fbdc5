/*
 * Maps camelCase names onto snake_case R.drawable ids, grouped as avatars, the bubble, categories,
 * premium badges, spam kinds and a few toolbar pieces. The ints are resource ids to load through a
 * Context or ContextCompat.getDrawable, not Drawables.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Drawables of avatars, categories, bubbles and the toolbar.
 */
public final class DrawableRes {
    /**
     * Java names differ from their resources in case only; avatarDefault points at avatar_default,
     * so search for the snake_case form when tracing a drawable. This avatarDefault is a drawable
     * id, unlike ColorRes.avatarDefault.
     */
    public static final int avatarDefault = R.drawable.avatar_default;
    public static final int avatarDirectory = R.drawable.avatar_directory;
    public static final int avatarEcallM2m = R.drawable.avatar_ecall_m2m;
    public static final int avatarGeneric = R.drawable.avatar_generic;
    public static final int avatarPerson = R.drawable.avatar_person;
    public static final int avatarPrivateNumber = R.drawable.avatar_private_number;
    public static final int avatarSatellite = R.drawable.avatar_satellite;
    public static final int avatarSpecificCountry = R.drawable.avatar_specific_country;
    public static final int avatarStopSecret = R.drawable.avatar_stop_secret;
    public static final int bubbleBackground = R.drawable.bubble_background;
    /**
     * Thirteen category drawables, kept alphabetical like the rest of the class; adding a category
     * here takes both a drawable resource and a new field.
     */
    public static final int categoryAdministration = R.drawable.category_administration;
    public static final int categoryCulture = R.drawable.category_culture;
    public static final int categoryDoctor = R.drawable.category_doctor;
    public static final int categoryEducation = R.drawable.category_education;
    public static final int categoryHome = R.drawable.category_home;
    public static final int categoryHotel = R.drawable.category_hotel;
    public static final int categoryJob = R.drawable.category_job;
    public static final int categoryMechanic = R.drawable.category_mechanic;
    public static final int categoryOther = R.drawable.category_other;
    public static final int categoryRestaurant = R.drawable.category_restaurant;
    public static final int categorySportLeisure = R.drawable.category_sport_leisure;
    public static final int categoryTelecommunication = R.drawable.category_telecommunication;
    public static final int categoryWelfare = R.drawable.category_welfare;
    public static final int outlinedBackground = R.drawable.outlined_background;
    /**
     * premiumDefault sits beside three colour-named variants; this class only names them and holds
     * no rule for choosing among them.
     */
    public static final int premiumDefault = R.drawable.premium_default;
    public static final int premiumGreen = R.drawable.premium_green;
    public static final int premiumGrey = R.drawable.premium_grey;
    public static final int premiumRaspberry = R.drawable.premium_raspberry;
    public static final int spamAcceptable = R.drawable.spam_acceptable;
    public static final int spamScam = R.drawable.spam_scam;
    public static final int spamTelemarketing = R.drawable.spam_telemarketing;
    public static final int thumbDrawable = R.drawable.thumb_drawable;
    public static final int toolbarIcon = R.drawable.toolbar_icon;
}
