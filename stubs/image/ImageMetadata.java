// Stand-in for an image decoder's metadata: the source size, the size as shown and the rotation.
package image;

public final class ImageMetadata {
    public int sourceWidth;
    public int sourceHeight;
    public int width;
    public int height;
    public int rotation;
}
