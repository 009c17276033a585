/*
 * Stand-in for the market partner SDK, an outside service that is not rebuilt.
 */
package com.bicd.iig.partner;

public interface IMarketPartner {
    void start();
}
