package com.lordenix.model;

/**
 * Result type of the member post list tasks (MineActivity, UserZoneActivity). Those tasks keep
 * the parsed JSON themselves and hand on no items, so the type has no members.
 */
public class MineView {
}
