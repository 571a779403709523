// Stand-in for the crash reporter's core kit (com.crashlytics.android.core.CrashlyticsCore),
// built by its Builder.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    // Builder: disabled(boolean) says whether crash reporting is off, build() builds the core.
    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
