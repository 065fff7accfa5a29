/*
 * Declares an indexed collection of IImage items that can be looked up by position or Uri, removed
 * from, and closed.
 */
package com.renvemex.component.views.cropImage;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    int getCount();

    IImage getImageAt(int i);

    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    HashMap<String, String> getBucketIds();

    boolean removeImageAt(int i);

    boolean removeImage(IImage image);

    boolean isEmpty();

    void close();
}
