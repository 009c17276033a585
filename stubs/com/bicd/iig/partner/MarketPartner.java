/*
 * Stand-in for the market partner SDK: starting it does nothing.
 */
package com.bicd.iig.partner;

import android.content.Context;

public class MarketPartner {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setSandBox(boolean sandBox) {
            return this;
        }

        public IMarketPartner build() {
            return () -> { };
        }
    }
}
