package com.android.jcam;

import android.net.Uri;

/**
 * Implemented by the activity hosting PhotoViewFragment: it does the real save and takes the
 * fragment away when it is done.
 */
public interface OnFragmentListener {
    /**
     * Starts saving the picture shown from srcUri (null for a captured bitmap). Returns true when
     * the save was started; the host reports the stored uri back through setSaveUri.
     */
    boolean saveToGallery(Uri srcUri, Uri saveUri, int rotation);

    /**
     * Called when the fragment is done, so the host can take it away.
     */
    void onFragmentFinished(PhotoViewFragment fragment);
}
