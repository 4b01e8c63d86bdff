package com.zalvonex.doctor.chat;

/**
 * Element type of Login.userIdList (a chat friend); nothing fills it yet.
 */
public class Friend {
}
