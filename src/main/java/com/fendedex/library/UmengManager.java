package com.fendedex.library;

/**
 * The type of LDTracking.umengManager; nothing calls a member of it.
 */
public class UmengManager {
}
