// Stand-in for Baidu location's BDLocationListener (not served by any registry): told each fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
