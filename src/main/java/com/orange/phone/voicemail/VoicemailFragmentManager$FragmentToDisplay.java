package com.orange.phone.voicemail;

/**
 * Which voicemail tab content to show.
 */
enum VoicemailFragmentManager$FragmentToDisplay {
    NONE,
    VISUAL_VOICE_MAIL,
    DOWNLOAD_ORANGE_VVM_APP,
    ORANGE_VVM_APP_NOT_CONFIGURED
}
