/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.facedetection.model;

/**
 * Faces found in a frame: per face its landmark points (x, y pairs) and its rectangle
 * (left, top, right, bottom).
 */
public class DataDetectionPointInfo {
    public int mFaceCount;
    public float[][] mFacePoints = new float[0][];
    public float[][] mFaceRects = new float[0][];
}
