// Stand-in for the Baidu map SDK enum com.baidu.mapapi.CoordType.
package com.baidu.mapapi;

public enum CoordType {
    GCJ02
}
