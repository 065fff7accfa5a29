// Stand-in piece of the Baidu location SDK: the location device's on/off switch, shared by the process's
// LocationClients. It is on while at least one client is started; I_2 asks bU() before it takes a fix.
package com.baidu.location;

final class u_2 {
    private static int started;

    static synchronized void on() {
        started++;
    }

    static synchronized void off() {
        started--;
    }

    static synchronized boolean bU() {
        return started > 0;
    }
}
