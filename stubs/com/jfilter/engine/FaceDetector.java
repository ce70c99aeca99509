// Stand-in for the native face tracker's detector (com.jfilter), which is not available here. It
// holds only the callback type the camera code uses.
package com.jfilter.engine;

import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

public class FaceDetector {

    public interface Callback {
        void onFaceDetected(J_FaceDetectorInfo info);
    }
}
