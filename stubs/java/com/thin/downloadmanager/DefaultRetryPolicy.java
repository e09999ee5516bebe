// Stand-in for the ThinDownloadManager library: the default retry policy.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
}
