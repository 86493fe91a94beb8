package com.elnorex.phonelocation;

import com.elnorex.phonelocation.ILocationServiceCallback;

// LocationService: while requesting, it calls the registered callback's requestLocation at its interval.
interface ILocationService {
    void registerCallback(ILocationServiceCallback callback);
    void startRequest();
    void stopRequest();
}
