// Stand-in for Google Play services (no served version runs here).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getDisplayName();

    Image getImage();

    String getUrl();

    interface Image {
        String getUrl();
    }
}
