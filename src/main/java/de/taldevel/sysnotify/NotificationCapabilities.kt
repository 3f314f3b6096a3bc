package de.taldevel.sysnotify

/**
 * Inline value class to query a [NotificationHandler] for its capabilities, i.e. whether certain
 * features are supported. Use the convenience properties provided here to query for certain capabilities
 *
 * @property mask Bit-mask for all supported capability features. a bit value of '1' indicates that
 * this feature is supported, a bit value of '0' indicates that it is not supported
 */
@JvmInline
value class NotificationCapabilities(val mask: UInt) {

    /**
     * Each true flag ORs in its own bit. With only title and sound true, the mask is 0x1 or 0x20 =
     * 0x21.
     */
    constructor(
        isTitleSupported: Boolean,
        isDescriptionSupported: Boolean,
        isIconSupported: Boolean,
        isActionSupported: Boolean,
        isPopSupported: Boolean,
        isSoundSupported: Boolean,
        isCustomSoundSupported: Boolean,
        isGroupingSupported: Boolean,
    ) : this(
        (if (isTitleSupported) IS_TITLE_SUPPORTED else 0u) or
            (if (isDescriptionSupported) IS_DESCRIPTION_SUPPORTED else 0u) or
            (if (isIconSupported) IS_ICON_SUPPORTED else 0u) or
            (if (isActionSupported) IS_ACTION_SUPPORTED else 0u) or
            (if (isPopSupported) IS_POP_SUPPORTED else 0u) or
            (if (isSoundSupported) IS_SOUND_SUPPORTED else 0u) or
            (if (isCustomSoundSupported) IS_CUSTOM_SOUND_SUPPORTED else 0u) or
            (if (isGroupingSupported) IS_GROUPING_SUPPORTED else 0u)
    )

    /**
     * Bits outside ALL are accepted by the primary constructor and ignored by every query below.
     * The properties test single bits with (mask and X) == X, which for one-bit constants is the
     * same as a nonzero test.
     */
    companion object {

        // Each constant must be a distinct single bit, so flags combine with or and test
        // independently. A new feature takes the next free bit, 0x100, and has to be added to ALL.
        const val IS_TITLE_SUPPORTED: UInt = 0x1u
        const val IS_DESCRIPTION_SUPPORTED: UInt = 0x2u
        const val IS_ICON_SUPPORTED: UInt = 0x4u
        const val IS_ACTION_SUPPORTED: UInt = 0x8u
        const val IS_POP_SUPPORTED: UInt = 0x10u
        const val IS_SOUND_SUPPORTED: UInt = 0x20u
        const val IS_CUSTOM_SOUND_SUPPORTED: UInt = 0x40u
        const val IS_GROUPING_SUPPORTED: UInt = 0x80u
        // All eight bits together give 0xFFu.
        val ALL: UInt =
            IS_TITLE_SUPPORTED or IS_DESCRIPTION_SUPPORTED or IS_ICON_SUPPORTED or IS_ACTION_SUPPORTED or IS_POP_SUPPORTED or IS_SOUND_SUPPORTED or IS_CUSTOM_SOUND_SUPPORTED or IS_GROUPING_SUPPORTED
    }

    /**
     * @return true if at least the title feature of a notification is supported, false otherwise
     */
    inline val isTitleSupported: Boolean
        get() = (mask and IS_TITLE_SUPPORTED) == IS_TITLE_SUPPORTED

    /**
     * @return true if at least the description feature of a notification is supported, false otherwise
     */
    inline val isDescriptionSupported: Boolean
        get() = (mask and IS_DESCRIPTION_SUPPORTED) == IS_DESCRIPTION_SUPPORTED

    /**
     * @return true if at least the icon feature of a notification is supported, false otherwise
     */
    inline val isIconSupported: Boolean
        get() = (mask and IS_ICON_SUPPORTED) == IS_ICON_SUPPORTED

    /**
     * @return true if the notification handler supports any type of action callback for a
     * notification, false otherwise
     */
    inline val isActionSupported: Boolean
        get() = (mask and IS_ACTION_SUPPORTED) == IS_ACTION_SUPPORTED

    /**
     * @return true if popping notifications is supported (see [NotificationHandler.pop]), false otherwise
     */
    inline val isPopSupported: Boolean
        get() = (mask and IS_POP_SUPPORTED) == IS_POP_SUPPORTED

    /**
     * @return true if playing a sound for notifications is supported, false otherwise
     */
    inline val isSoundSupported: Boolean
        get() = (mask and IS_SOUND_SUPPORTED) == IS_SOUND_SUPPORTED

    /**
     * @return true if using a custom sound for a notification is supported (see
     * [Notification.soundPath]), false otherwise
     */
    inline val isCustomSoundSupported: Boolean
        get() = (mask and IS_CUSTOM_SOUND_SUPPORTED) == IS_CUSTOM_SOUND_SUPPORTED

    /**
     * @return true if sending notifications for a specific group is supported (see
     * [Notification.group]), false otherwise
     */
    inline val isGroupingSupported: Boolean
        get() = (mask and IS_GROUPING_SUPPORTED) == IS_GROUPING_SUPPORTED

    /**
     * @return true if at least one of the title, description, icon or sound features is supported.
     * This does not guarantee that all features are supported though
     */
    val isSupported: Boolean
        get() = isTitleSupported || isDescriptionSupported || isIconSupported || isSoundSupported

}
