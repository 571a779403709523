// Stand-in for the crash reporter's core kit (shortened name com.a.a.c.i), built by a_2.
package com.a.a.c;

public class i {

    public final boolean disabled;

    i(boolean disabled) {
        this.disabled = disabled;
    }

    // Builder: a(boolean) says whether crash reporting is off, a() builds the core.
    public static class a_2 {

        private boolean disabled;

        public a_2 a(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public i a() {
            return new i(disabled);
        }
    }
}
