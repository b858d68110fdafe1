package com.quadetra.settings.model;

/**
 * The playlist account's user info; FlexIptvStart holds a field of this type and reads none of it.
 */
public class UserInfo {
}
