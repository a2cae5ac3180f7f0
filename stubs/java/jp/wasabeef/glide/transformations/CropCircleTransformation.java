package jp.wasabeef.glide.transformations;

// SKELETON: to be written from its callers
public class CropCircleTransformation {
}
