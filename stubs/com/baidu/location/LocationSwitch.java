// Stand-in piece of the Baidu location SDK: the location device's on/off switch, shared by the process's
// LocationClients. It is on while at least one client is started; LocateTask asks isOn() before it takes a fix.
package com.baidu.location;

final class LocationSwitch {
    private static int started;

    static synchronized void on() {
        started++;
    }

    static synchronized void off() {
        started--;
    }

    static synchronized boolean isOn() {
        return started > 0;
    }
}
