// Stand-in for the push client's message under its shrunk name: d() the data map, e() the
// notification part, both as given to the constructor.
package c.d.b.l;

import java.util.Map;

public class b_2 {
    private final Map<String, String> data;
    private final a_2 notification;

    public b_2(Map<String, String> data, a_2 notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> d() {
        return data;
    }

    public a_2 e() {
        return notification;
    }

    /** The notification part: a title, b body, c click action. */
    public static class a_2 {
        public final String a;
        public final String b;
        public final String c;

        public a_2(String a, String b, String c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }
}
