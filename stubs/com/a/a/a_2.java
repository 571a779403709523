// Stand-in for the crash reporter's kit (shortened name com.a.a.a_2), built by a_3 from a core kit.
package com.a.a;

import com.a.a.c.i;

public class a_2 {

    public final i core;

    a_2(i core) {
        this.core = core;
    }

    public static class a_3 {

        private i core = new i.a_2().a();

        public a_3 a(i core) {
            this.core = core;
            return this;
        }

        public a_2 a() {
            return new a_2(core);
        }
    }
}
