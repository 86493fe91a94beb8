/*
 * Body of markEmergencyContact, built with chained setters.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Marks or unmarks the friend of a friendship as emergency contact.
 */
public class MarkEmergencyContactDto extends BaseDto {
    private long friendshipId;
    /**
     * Primitives always serialize, so an unset friendshipId goes out as 0 and an unset flag as
     * false, which asks to unmark.
     */
    private boolean emergencyContact;

    public MarkEmergencyContactDto setFriendshipId(long friendshipId) {
        this.friendshipId = friendshipId;
        return this;
    }

    public MarkEmergencyContactDto setEmergencyContact(boolean emergencyContact) {
        this.emergencyContact = emergencyContact;
        return this;
    }
}
