/*
 * Maps one locally stored video record to an ORMLite table: each annotated field becomes a column,
 * and oss_detail is written as one serialized blob of its nested OssDetail. ORMLite creates rows
 * through the implicit no-argument constructor and fills the fields directly. Adding a constructor
 * with parameters therefore also needs an explicit no-argument one.
 */
package com.valtetro.ydservice.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Row of the local ORMLite table video_info. */
@DatabaseTable(tableName = "video_info")
public class VideoInfo implements Serializable {
    /** Row key of the local table. */
    @DatabaseField(generatedId = true)
    private int dbId;
    /**
     * ORMLite derives each column name from its field name, so renaming this or any other field
     * here changes which column it reads and writes, and rows in an existing table would no longer
     * line up.
     */
    @DatabaseField
    private String expried_time;
    /**
     * Kept as an int, so it caps at 2147483647 and any value past that would wrap negative.
     */
    @DatabaseField
    private int hasDownloadSize;
    /**
     * id is a String column distinct from the generated dbId and from video_id and uuid; it
     * carries no unique constraint, so duplicates are accepted.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private int is_detect_face;
    /**
     * Unlike is_detect_face, which is an int, is_read is stored as a String, so comparisons
     * against it must use string values.
     */
    @DatabaseField
    private String is_read;
    /**
     * DataType.SERIALIZABLE makes ORMLite store oss_detail as Java-serialized bytes in a single
     * column, which is why OssDetail implements Serializable; without it ORMLite has no persister
     * for this custom type.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private OssDetail oss_detail;
    @DatabaseField
    private String pic_url;
    @DatabaseField
    private int push_type;
    @DatabaseField
    private String uuid;
    @DatabaseField
    private String video_date_time;
    @DatabaseField
    private String video_id;
    @DatabaseField
    private String video_time;
    @DatabaseField
    private String video_title;
    @DatabaseField
    private String video_url;

    public String getExpried_time() {
        return expried_time;
    }

    public void setExpried_time(String expried_time) {
        this.expried_time = expried_time;
    }

    public int getHasDownloadSize() {
        return hasDownloadSize;
    }

    public void setHasDownloadSize(int hasDownloadSize) {
        this.hasDownloadSize = hasDownloadSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_detect_face() {
        return is_detect_face;
    }

    public void setIs_detect_face(int is_detect_face) {
        this.is_detect_face = is_detect_face;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public OssDetail getOss_detail() {
        return oss_detail;
    }

    public void setOss_detail(OssDetail oss_detail) {
        this.oss_detail = oss_detail;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public int getPush_type() {
        return push_type;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVideo_date_time() {
        return video_date_time;
    }

    public void setVideo_date_time(String video_date_time) {
        this.video_date_time = video_date_time;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_time() {
        return video_time;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * With no serialVersionUID declared, the JVM computes one from OssDetail's shape, so adding,
     * removing or renaming any of its fields makes oss_detail blobs already in the table fail to
     * deserialize on read.
     */
    public static class OssDetail implements Serializable {
        private String bucket;
        private String face_key;
        private String pic_key;
        private String region;
        private String video_key;

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getFace_key() {
            return face_key;
        }

        public void setFace_key(String face_key) {
            this.face_key = face_key;
        }

        public String getPic_key() {
            return pic_key;
        }

        public void setPic_key(String pic_key) {
            this.pic_key = pic_key;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getVideo_key() {
            return video_key;
        }

        public void setVideo_key(String video_key) {
            this.video_key = video_key;
        }

    }

}
