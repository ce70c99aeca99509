// Stand-in for the native face tracker's result (com.jfilter), which is not available here: the
// eyes of each face found in a frame, in frame coordinates 0..1.
package com.jfilter.jdk.datastruct;

import android.graphics.PointF;

public class J_FaceDetectorInfo {
    public int faceCount;
    public PointF[] leftEyes = new PointF[0];
    public PointF[] rightEyes = new PointF[0];
}
