// Stand-in for the Firebase JobDispatcher (not served in any version): when a job may run. The
// stand-in runs every job at once, so the window is not kept.
package com.firebase.jobdispatcher;

public class JobTrigger {
}
