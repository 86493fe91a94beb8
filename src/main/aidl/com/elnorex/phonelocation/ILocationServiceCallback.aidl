package com.elnorex.phonelocation;

// The bound screen's side: asked by LocationService for a new location fix.
interface ILocationServiceCallback {
    void requestLocation();
}
