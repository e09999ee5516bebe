// Stand-in for the ThinDownloadManager library: a request's retry policy (downloads are tried once).
package com.thin.downloadmanager;

public interface RetryPolicy {
}
