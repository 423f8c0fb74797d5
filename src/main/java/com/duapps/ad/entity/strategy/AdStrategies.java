package com.duapps.ad.entity.strategy;

/**
 * DEFAULT stands for a placement as a whole, where an AdStrategyListener call is about no single
 * channel.
 */
public final class AdStrategies {

    public static final AdStrategy DEFAULT = new AdStrategy(null, 0, 0L) {
        @Override
        public Object poll() {
            return null;
        }

        @Override
        public void refresh() {
        }

        @Override
        public int getValidCount() {
            return 0;
        }

        @Override
        public void clearCache() {
        }
    };

    private AdStrategies() {
    }
}
