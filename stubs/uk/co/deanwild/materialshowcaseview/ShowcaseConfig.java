/*
 * Stand-in for the MaterialShowcaseView library's ShowcaseConfig
 * (uk.co.deanwild.materialshowcaseview), written from its caller in HomeFragment: only the delay
 * before a sequence starts.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Only the delay is kept here; the library's config also sets colours, shape and fade time.
 */
public class ShowcaseConfig {

    private long delay = 0;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
