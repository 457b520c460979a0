// Stand-in for the outside tracking SDK's Tracking, which can't be had here: LDTracking's base class, with no members used.
package com.ldzs.tracking.sdk;

public class Tracking {
}
