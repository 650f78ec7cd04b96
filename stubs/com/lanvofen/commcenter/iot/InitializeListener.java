// Stand-in for the maker's IoT service's InitializeListener: told whether the service started.
package com.lanvofen.commcenter.iot;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFailure();
}
