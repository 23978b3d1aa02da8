// Stand-in for ZBar's Image (not served by any registry): a frame of the given size and fourcc
// format with its raw bytes; "Y800"/"GREY" (and NV21 camera frames, whose first plane is Y800) are
// read as 8-bit luminance.
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }
}
