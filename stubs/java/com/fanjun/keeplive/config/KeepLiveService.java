// Stand-in for KeepLive's KeepLiveService callback (com.fanjun.keeplive, not served by Maven Central).
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
