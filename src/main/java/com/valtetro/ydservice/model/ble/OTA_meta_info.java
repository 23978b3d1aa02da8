/*
 * Carries one update package's descriptive fields (model, version, type codes, paired minimum and
 * maximum bounds per component, a file name, a priority, a hash and three signatures) through
 * plain getters and setters with no logic between them.
 */
package com.valtetro.ydservice.model.ble;

/**
 * Plain holder for one update package's metadata. Every version bound is kept as a string, so
 * nothing here parses, compares or checks that a minimum is below its maximum. Any ordering of
 * versions must be done by the caller.
 */
public class OTA_meta_info {
    /**
     * model and version are independent strings, and nothing ties version to any of the min/max
     * bounds, so a package whose version lies outside its own bounds is stored without complaint.
     */
    private String model;
    private String version;
    /**
     * ota_type and file_type are raw integers with no range check. An unset value reads as 0.
     */
    private int ota_type;
    private int file_type;
    /**
     * Bounds come in min/max pairs for app, fp, ble, media, hardware, kernel and lock. Each side
     * starts null and changes only when its own setter runs, so one side of a pair can be present
     * while the other is absent, and readers of a bound should handle null.
     */
    private String maxapp_version;
    private String minapp_version;
    private String maxfp_version;
    private String minfp_version;
    private String maxble_version;
    private String minble_version;
    private String maxmedia_version;
    private String minmedia_version;
    private String maxhardware_version;
    private String minhardware_version;
    /**
     * filename is kept verbatim, with no check of emptiness, separators or extension, so whatever
     * turns it into a file must do those checks itself.
     */
    private String filename;
    /**
     * The kernel and lock pairs are declared after filename and their accessors sit at the end of
     * the class, apart from the other pairs, but they behave exactly like them.
     */
    private String maxkernel_version;
    private String minkernel_version;
    private String maxlock_version;
    private String minlock_version;
    /**
     * priority defaults to 0 until set. Its scale and direction are not defined here.
     */
    private int priority;
    /**
     * The hash and the three signature values are kept exactly as received, as strings. No
     * decoding or verification happens in this class.
     */
    private String hash_bytes;
    private String sign_1_bytes;
    private String sign_2_bytes;
    private String sign_3_bytes;

    /**
     * Getters return the stored value unchanged. Because String is immutable, handing out the
     * reference lets no caller alter this object, and only the setters change its state.
     */
    public String getModel() {
        return model;
    }

    /**
     * Setters store values as given. Null is accepted for every string field.
     */
    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        // Each setter overwrites the previous value, so calling one twice keeps only the last
        // argument, and an explicitly set null cannot be told apart from a field that was never
        // set.
        this.version = version;
    }

    public int getOta_type() {
        return ota_type;
    }

    /**
     * Any int is stored, negatives included, so code that maps these codes to meanings must handle
     * values it does not recognise.
     */
    public void setOta_type(int ota_type) {
        this.ota_type = ota_type;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getMaxapp_version() {
        return maxapp_version;
    }

    public void setMaxapp_version(String maxapp_version) {
        this.maxapp_version = maxapp_version;
    }

    public String getMinapp_version() {
        return minapp_version;
    }

    public void setMinapp_version(String minapp_version) {
        this.minapp_version = minapp_version;
    }

    public String getMaxfp_version() {
        return maxfp_version;
    }

    public void setMaxfp_version(String maxfp_version) {
        this.maxfp_version = maxfp_version;
    }

    public String getMinfp_version() {
        return minfp_version;
    }

    public void setMinfp_version(String minfp_version) {
        this.minfp_version = minfp_version;
    }

    public String getMaxble_version() {
        return maxble_version;
    }

    public void setMaxble_version(String maxble_version) {
        this.maxble_version = maxble_version;
    }

    public String getMinble_version() {
        return minble_version;
    }

    public void setMinble_version(String minble_version) {
        this.minble_version = minble_version;
    }

    public String getMaxmedia_version() {
        return maxmedia_version;
    }

    public void setMaxmedia_version(String maxmedia_version) {
        this.maxmedia_version = maxmedia_version;
    }

    public String getMinmedia_version() {
        return minmedia_version;
    }

    public void setMinmedia_version(String minmedia_version) {
        this.minmedia_version = minmedia_version;
    }

    public String getMaxhardware_version() {
        return maxhardware_version;
    }

    public void setMaxhardware_version(String maxhardware_version) {
        this.maxhardware_version = maxhardware_version;
    }

    public String getMinhardware_version() {
        return minhardware_version;
    }

    public void setMinhardware_version(String minhardware_version) {
        this.minhardware_version = minhardware_version;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns null when no hash was set, so a caller checking integrity must decide for itself
     * whether a missing hash is an error.
     */
    public String getHash_bytes() {
        return hash_bytes;
    }

    public void setHash_bytes(String hash_bytes) {
        this.hash_bytes = hash_bytes;
    }

    /**
     * The three signatures have independent setters, so any of them may be null while the others
     * are set, and this class does not require a particular number of them.
     */
    public String getSign_1_bytes() {
        return sign_1_bytes;
    }

    public void setSign_1_bytes(String sign_1_bytes) {
        this.sign_1_bytes = sign_1_bytes;
    }

    public String getSign_2_bytes() {
        return sign_2_bytes;
    }

    public void setSign_2_bytes(String sign_2_bytes) {
        this.sign_2_bytes = sign_2_bytes;
    }

    public String getSign_3_bytes() {
        return sign_3_bytes;
    }

    public void setSign_3_bytes(String sign_3_bytes) {
        this.sign_3_bytes = sign_3_bytes;
    }

    public String getMaxkernel_version() {
        return maxkernel_version;
    }

    public void setMaxkernel_version(String maxkernel_version) {
        this.maxkernel_version = maxkernel_version;
    }

    public String getMinkernel_version() {
        return minkernel_version;
    }

    public void setMinkernel_version(String minkernel_version) {
        this.minkernel_version = minkernel_version;
    }

    /**
     * Like every other pair, minlock can be set while maxlock stays null, or the reverse.
     */
    public String getMaxlock_version() {
        return maxlock_version;
    }

    public void setMaxlock_version(String maxlock_version) {
        this.maxlock_version = maxlock_version;
    }

    public String getMinlock_version() {
        return minlock_version;
    }

    public void setMinlock_version(String minlock_version) {
        this.minlock_version = minlock_version;
    }
}
