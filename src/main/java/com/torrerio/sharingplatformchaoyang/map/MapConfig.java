package com.torrerio.sharingplatformchaoyang.map;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The captions of the base map layers that the layer configs use: the online vector and image maps
 * and the offline ones. Switching base map shows the new map's captions and hides the others.
 */
public class MapConfig {

    public static ArrayList<String> getMapCaptions() {
        // A new mutable list on each call, so a caller may edit it without affecting others.
        return new ArrayList<>(Arrays.asList("BEI_JING", "IMAGE_BEI_JING", "CHAO_YANG", "IMAGE_CHAO_YANG"));
    }
}
