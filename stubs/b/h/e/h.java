// Stand-in for the compat notification builder under its shrunk name, with only the members the
// app calls. a() hands everything on to android.app.Notification.Builder.
package b.h.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class h {
    public Notification N = new Notification();
    public PendingIntent f;
    private final Context context;
    private int color;
    private CharSequence title;
    private CharSequence text;
    private boolean autoCancel;

    public h(Context context) {
        this.context = context;
    }

    public h a(int color) {
        this.color = color;
        return this;
    }

    public h b(CharSequence title) {
        this.title = title;
        return this;
    }

    public h a(CharSequence text) {
        this.text = text;
        return this;
    }

    public h a(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public Notification a() {
        return new Notification.Builder(context)
                .setSmallIcon(N.icon)
                .setColor(color)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(autoCancel)
                .setContentIntent(f)
                .build();
    }
}
