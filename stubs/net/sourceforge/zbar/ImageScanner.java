// Stand-in for ZBar's ImageScanner (not served by any registry): decodes the barcodes in a
// luminance frame with ZXing (served), keeping the results for getResults.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private final Map<Integer, Integer> config = new java.util.HashMap<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** Records a setting; the ZXing decoder samples the whole frame whatever the density. */
    public void setConfig(int symbology, int config, int value) {
        this.config.put(config, value);
    }

    /** Scans the frame; returns the number of symbols found (0 when none). */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                Result[] decoded = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap);
                for (Result r : decoded) {
                    found.add(new Symbol(r.getText()));
                }
            } catch (NotFoundException e) {
                // no barcode in this frame
            } finally {
                reader.reset();
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
