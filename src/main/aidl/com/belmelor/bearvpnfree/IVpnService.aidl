package com.belmelor.bearvpnfree;

interface IVpnService {
    boolean isRunning();
    void stop();
}
