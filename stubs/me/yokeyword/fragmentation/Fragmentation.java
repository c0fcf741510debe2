// Stand-in for Fragmentation (me.yokeyword.fragmentation.Fragmentation): the library-wide settings
// that the application installs once at start.
package me.yokeyword.fragmentation;

public class Fragmentation {

    /** the installed settings */
    private static volatile Fragmentation INSTANCE;

    private final boolean debug;

    private Fragmentation(FragmentationBuilder builder) {
        debug = builder.debug;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private boolean debug;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Fragmentation install() {
            INSTANCE = new Fragmentation(this);
            return INSTANCE;
        }
    }
}
