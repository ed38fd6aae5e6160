// Stand-in for the crash-report service's kit, which no package registry here serves: it only
// lets the app's start-up code run, and reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
