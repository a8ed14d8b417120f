package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBOOLDoColors;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORITEM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawStoreColorsRequest;

import java.util.ArrayList;
import java.util.List;

public class StoreColorsBuilder extends BuilderBase {
    private final RawCOLORMAP colorMap;
    private final List<RawCOLORITEM> items;
    public StoreColorsBuilder(XServerClient aClient,int aColorMapID) {
        super(aClient);
        colorMap = new RawCOLORMAP(aColorMapID);
        items = new ArrayList<RawCOLORITEM>();
    }
    /* 
     * setPixelColor sets which components of the given pixel's colorcell in the color map get set to the color specified in RGB space.
     *  	aPixel [in] CARD32 
     *  	doRed [in] bool
     *      doGreen [in] bool
     *      doBlue [in] bool
     *      aRed [in] CARD16
     *      aGreen [in] CARD16
     *      aBlue [in] CARD16
     */
    public StoreColorsBuilder setPixelColor(int aPixel,boolean doRed, boolean doGreen, boolean doBlue,int aRed,int aGreen, int aBlue) {
        // Bit 1 is red, 2 is green, 4 is blue; red and blue only gives 5, and all three false
        // gives 0.
        RawBOOLDoColors doColors = new RawBOOLDoColors((byte) ((doRed ? 1 : 0) | (doGreen ? 2 : 0) | (doBlue ? 4 : 0)));
        // Masking widens the pixel to an unsigned 32-bit long, so a negative int keeps its bit
        // pattern: -1 becomes 4294967295.
        items.add(new RawCOLORITEM(aPixel & 0xffffffffL, aRed,aGreen,aBlue, doColors));
        return this;
    }
    public void send() {
        // Items go out in the order added; with no setPixelColor calls the array is empty.
        RawCOLORITEM[] itemsArray = items.toArray(new RawCOLORITEM[items.size()]); 
        RawStoreColorsRequest req = new RawStoreColorsRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                colorMap,
                itemsArray);
        client.sendRequest(req);    
    }
}
