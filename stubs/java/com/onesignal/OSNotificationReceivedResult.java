// Stand-in for the OneSignal received-push holder: carries the payload.
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
}
