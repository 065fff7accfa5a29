package com.renvemex.component.views.cropImage;

/**
 * One image of an IImageList. IImageList only passes images around by this type, so it declares
 * no members.
 */
public interface IImage {
}
