/*
 * Keeps linkage state in static fields shared by every caller, and turns a device model string
 * into a display name and a mipmap icon through two parallel chains of exact string comparisons.
 * An unlisted model yields an empty name or the default icon, while a null model throws
 * NullPointerException from equals.
 */
package com.norbetro.valtetro.common;

import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.valtetro.ydservice.model.linkageModel.Info;
import com.norbetro.valtetro.R;

import java.util.List;

public class LinkageStatic {
    public static final int ACTIVITY_FINISH = 100;

    /**
     * One Info instance is created when the class loads and is shared by all callers; equipments
     * stays null until some caller assigns it.
     */
    public static Info linkage = new Info();
    public static List<EquipmentBundle> equipments;


    public static String getNameByModel(String model) {
        // This empty default is what comes back for any model that none of the comparisons below
        // match.
        String name = "";
        if (model.equals("DSL-C05")) {
            name = "Touch";
        } else if (model.equals("DSL-C07A")) {
            name = "T1 Pro";
        } else if (model.equals("TFPL801")) {
            name = "Touch2";
        } else if (model.equals("DSL-C09")) {
            name = "Touch2 Pro";
        } else if (model.equals("PFPL802")) {
            name = "P1";
        } else if (model.equals("DDM-01") || model.equals("LSC-C01") || model.equals("LSC-C01S")) {
            name = "鹿客Cat";
        } else {
            // The miot URN strings must match in full, including the trailing number, because
            // equals does no prefix or partial matching.
            if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-strip1:1")) { //彩光灯带
                name = "彩光灯带";
            } else if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-bslamp1:1")) {  //床头灯
                name = "床头灯";
            } else if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-mono1:1")) {  // LED灯泡
                name = "LED灯泡";
            } else if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-ceiling1:1")) {  //吸顶灯
                name = "吸顶灯";
            }
        }
        return name;
    }

    /**
     * Checks the same model strings as getNameByModel, so a model added to one method also needs
     * adding to the other. An unlisted model keeps the default valtetro_icon, and a null model
     * throws.
     */
    public static int getImgByModel(String model) {
        int img = R.mipmap.valtetro_icon;
        if (model.equals("DSL-C05")) {
           img = R.mipmap.linkage_touch;
        } else if (model.equals("DSL-C07A")) {
          img = R.mipmap.linkage_t1_pro;
        } else if (model.equals("TFPL801")) {
            img = R.mipmap.linkage_touch2;
        } else if (model.equals("DSL-C09")) {
            img = R.mipmap.linkage_touch2_pro;
        } else if (model.equals("PFPL802")) {
            img = R.mipmap.linkage_p1;
        } else if (model.equals("DDM-01") || model.equals("LSC-C01") || model.equals("LSC-C01S")) {
            img = R.mipmap.linkage_cat;
        } else {
            // As in getNameByModel, these four URN checks run only after every short model code
            // has failed to match.
            if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-strip1:1")) { //彩光灯带
                img =R.mipmap.linkage_long;
            } else if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-bslamp1:1")) {  //床头灯
               img = R.mipmap.linkage_bed;
            } else if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-mono1:1")) {  // LED灯泡
                img =  R.mipmap.linkage_led;
            } else if (model.equals("urn:miot-spec-v2:device:light:0000A001:yeelink-ceiling1:1")) {  //吸顶灯
                img =  R.mipmap.yeelight_ceiling;
            }
        }
        return img;
    }

}
