/*
 * Maps one media item from JSON through Gson, along with its nested details, a table of named size
 * variants and each variant's file data. Every class here is an Android Parcelable. Each writes
 * its fields in a fixed order in writeToParcel and reads them back in the same order in its
 * protected Parcel constructor, nesting child objects through writeParcelable and readParcelable.
 * getFull walks from Media to MediaDetails to Sizes to the full Size and falls back to an empty
 * string when any link is absent. Reordering one side of a write/read pair without the other would
 * shift every later field and corrupt the rebuilt object.
 */
package com.melromex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Media implements Parcelable {

    @SerializedName("media_type")
    private String mediaType;

    @SerializedName("mime_type")
    private String mimeType;

    @SerializedName("media_details")
    private MediaDetails mediaDetails;

    /**
     * Filled from the full_url key; getFull does not read this field, it reads the nested full
     * size variant instead.
     */
    @SerializedName("full_url")
    private String urlFull;

    @Override
    public String toString() {
        return "Media{" + "mediaType='" + mediaType + '\'' + ", mimeType='" + mimeType +
            '\'' + ", mediaDetails=" + mediaDetails + ", urlFull='" + urlFull + '\'' + '}';
    }

    /**
     * Returns the source URL of the full size variant, or an empty string when mediaDetails, its
     * sizes or the full entry is null; for example, details present but sizes null gives an empty
     * string. The URL itself can still be null if the JSON had a full entry without source_url.
     */
    public String getFull() {
        return mediaDetails != null && mediaDetails.getSizes() != null
            && mediaDetails.getSizes().getFull() != null ?
            mediaDetails.getSizes().getFull().getSourceUrl() : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The field order here is the parcel format and must match the Parcel constructor:
        // mediaType, mimeType, mediaDetails, urlFull.
        dest.writeString(mediaType);
        dest.writeString(mimeType);
        // A null mediaDetails is written as a null marker and read back as null, so partly filled
        // records survive the round trip.
        dest.writeParcelable(mediaDetails, i);
        dest.writeString(urlFull);
    }

    /**
     * No-argument constructor used by Gson when mapping JSON and by callers that fill fields
     * through the setters.
     */
    public Media() {
    }

    protected Media(Parcel in) {
        this.mediaType = in.readString();
        this.mimeType = in.readString();
        // The class loader lets readParcelable resolve the nested MediaDetails class when
        // unmarshalling.
        this.mediaDetails = in.readParcelable(MediaDetails.class.getClassLoader());
        this.urlFull = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild Media from a parcel, for instance
     * when readParcelable or an Intent extra unmarshals it; newArray backs typed array creation.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public MediaDetails getMediaDetails() {
        return mediaDetails;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrlFull() {
        return urlFull;
    }

    public void setMediaDetails(MediaDetails mediaDetails) {
        this.mediaDetails = mediaDetails;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUrlFull(String urlFull) {
        this.urlFull = urlFull;
    }

    /**
     * Holds the media_details object: pixel dimensions, a file path and the size variants. width
     * and height stay 0 when their keys are absent because they are primitives.
     */
    public static class MediaDetails implements Parcelable {

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("file")
        private String file;

        @SerializedName("sizes")
        private Sizes sizes;

        @Override
        public String toString() {
            return "MediaDetails{" + "width=" + width + ", height=" + height + ", file='" + file +
                '\'' + ", sizes=" + sizes + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            // The order is width, height, file, sizes, and the Parcel constructor below reads them
            // in the same sequence.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.file);
            dest.writeParcelable(this.sizes, i);
        }

        public MediaDetails() {
        }

        protected MediaDetails(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.file = in.readString();
            this.sizes = in.readParcelable(Sizes.class.getClassLoader());
        }

        /**
         * Parcelable requires this creator; Media's constructor reaches it through readParcelable
         * with this class's loader.
         */
        public static final Creator<MediaDetails> CREATOR = new Creator<MediaDetails>() {
            @Override
            public MediaDetails createFromParcel(Parcel source) {
                return new MediaDetails(source);
            }

            @Override
            public MediaDetails[] newArray(int size) {
                return new MediaDetails[size];
            }
        };

        public String getFile() {
            return file;
        }

        public int getHeight() {
            return height;
        }

        public Sizes getSizes() {
            return sizes;
        }

        public int getWidth() {
            return width;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setSizes(Sizes sizes) {
            this.sizes = sizes;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * Named size variants from the sizes object; the thumb field is filled from the thumbnail
         * key. Any variant missing from the JSON stays null and is parcelled as null.
         */
        public static class Sizes implements Parcelable {

            @SerializedName("thumbnail")
            private Size thumb;

            @SerializedName("medium")
            private Size medium;

            @SerializedName("medium_large")
            private Size mediumLarge;

            @SerializedName("full")
            private Size full;

            @Override
            public String toString() {
                return "Sizes{" + "thumb=" + thumb + ", medium=" + medium + ", mediumLarge=" +
                    mediumLarge + ", full=" + full + '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int i) {
                // Four nested writes in the order thumb, medium, mediumLarge, full; the
                // constructor reads the same sequence, each with Size's class loader.
                dest.writeParcelable(this.thumb, i);
                dest.writeParcelable(this.medium, i);
                dest.writeParcelable(this.mediumLarge, i);
                dest.writeParcelable(this.full, i);
            }

            public Sizes() {
            }

            protected Sizes(Parcel in) {
                this.thumb = in.readParcelable(Size.class.getClassLoader());
                this.medium =
                    in.readParcelable(Size.class.getClassLoader());
                this.mediumLarge =
                    in.readParcelable(Size.class.getClassLoader());
                this.full = in.readParcelable(Size.class.getClassLoader());
            }

            public static final Creator<Sizes> CREATOR =
                new Creator<Sizes>() {
                    @Override
                    public Sizes createFromParcel(Parcel source) {
                        return new Sizes(source);
                    }

                    @Override
                    public Sizes[] newArray(int size) {
                        return new Sizes[size];
                    }
                };

            public Size getFull() {
                return full;
            }

            public Size getMedium() {
                return medium;
            }

            public Size getMediumLarge() {
                return mediumLarge;
            }

            public Size getThumb() {
                return thumb;
            }

            public void setFull(Size full) {
                this.full = full;
            }

            public void setMedium(Size medium) {
                this.medium = medium;
            }

            public void setMediumLarge(Size mediumLarge) {
                this.mediumLarge = mediumLarge;
            }

            public void setThumb(Size thumb) {
                this.thumb = thumb;
            }
        }

        /**
         * One rendered variant: its file, pixel dimensions, MIME type and the source URL that
         * Media.getFull and Post's thumbnail and full-image getters return.
         */
        public static class Size implements Parcelable {

            @SerializedName("file")
            private String file;

            @SerializedName("width")
            private int width;

            @SerializedName("height")
            private int height;

            @SerializedName("mime_type")
            private String mimeType;

            @SerializedName("source_url")
            private String sourceUrl;

            @Override
            public String toString() {
                return "Size{" + "file='" + file + '\'' + ", width=" + width + ", height=" +
                    height + ", mimeType='" + mimeType + '\'' + ", sourceUrl='" + sourceUrl +
                    '\'' + '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int i) {
                // The order file, width, height, mimeType, sourceUrl matches the Parcel
                // constructor; ints are written raw, so a missing dimension round-trips as 0.
                dest.writeString(this.file);
                dest.writeInt(this.width);
                dest.writeInt(this.height);
                dest.writeString(this.mimeType);
                dest.writeString(this.sourceUrl);
            }

            public Size() {
            }

            protected Size(Parcel in) {
                this.file = in.readString();
                this.width = in.readInt();
                this.height = in.readInt();
                this.mimeType = in.readString();
                this.sourceUrl = in.readString();
            }

            /**
             * Sizes uses this creator through readParcelable to rebuild each variant.
             */
            public static final Creator<Size> CREATOR =
                new Creator<Size>() {
                    @Override
                    public Size createFromParcel(Parcel source) {
                        return new Size(source);
                    }

                    @Override
                    public Size[] newArray(int size) {
                        return new Size[size];
                    }
                };

            public String getFile() {
                return file;
            }

            public int getHeight() {
                return height;
            }

            public String getMimeType() {
                return mimeType;
            }

            public String getSourceUrl() {
                return sourceUrl;
            }

            public int getWidth() {
                return width;
            }

            public void setFile(String file) {
                this.file = file;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setMimeType(String mimeType) {
                this.mimeType = mimeType;
            }

            public void setSourceUrl(String sourceUrl) {
                this.sourceUrl = sourceUrl;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }
    }
}
